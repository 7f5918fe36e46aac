/*
 * Holds a category id and name pair; toString prints both in brackets and shows null for any unset
 * field.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ProductsList implements Serializable{

	private static final long serialVersionUID = 1L;

	/** categoryid */
	public String  categoryid;

	/** categoryname */
	public String  categoryname;

	@Override
	public String toString() {
		return "ProductsList [categoryid=" + categoryid + ", categoryname="+ categoryname + "]";
	}
	
}
