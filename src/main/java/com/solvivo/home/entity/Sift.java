/*
 * Serializable filter holding projname, purpose, order, houseid and refreshtype, all kept as
 * public strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * @category 筛选
 *
 */
public class Sift implements Serializable {

	private static final long serialVersionUID = 1L;
	public String projname;
	public String purpose;
	public String order;
	public String houseid;
	public String refreshtype;

}
