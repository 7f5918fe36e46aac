/*
 * Detail response whose productInfoList is declared as a concrete ArrayList of inner key/value
 * String pairs. Each pair keeps a reference to its enclosing JCBDetailsInfo.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class JCBDetailsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String isSuccess;
	public String isFollow;
	public String message;
	public String solvivoName;
	public String estateName;
	public String area;
	public String productTypeName; 
	public ArrayList<ProductInfoList> productInfoList;

	public class ProductInfoList implements Serializable{
		public String key;
		public String value;
	}
}
