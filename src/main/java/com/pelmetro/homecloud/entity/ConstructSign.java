/*
 * Holds a response with a success flag, an error message and a list of item records; every field
 * is a string except the int confirmation count on each item.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ConstructSign  implements Serializable{

	private static final long serialVersionUID = 1L;
	public String IsSuccess;
	public String ErrorMessage;
	public List<ConstuctItem> list;
	/**
	 * Declared as a non-static inner class, so each item keeps a hidden reference to its enclosing
	 * ConstructSign, and serializing an item also serializes that object.
	 */
	public class ConstuctItem implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String ID;
		public String VoucherID;
		public String VoucherName;
		public String Identity;
		public String IsDel;
		public String CreateTime;
		public String OperTrueName;
		public String OperSolvivoName;
		public String OperSolvivoID;
		
		public String LogID;
		public String OrderID;
		
		//大于0 是已经打了一次
		public int IsConfirm;
		
	}

}
