/*
 * Holds a list reply made of an int success flag, error text, a count and Customer rows; count
 * stands apart, and nothing ties it to list.size().
 */
package com.solvivo.home.entity;

import java.io.Serializable;
import java.util.List;

public class WaitQiang implements Serializable {
	private static final long serialVersionUID = 1L;
	public String errormessage;
	public int issuccess;
	public int count;
	
	public List<Customer> list;
	/**
	 * Because it is a non-static inner class, each Customer holds its enclosing WaitQiang, which
	 * serialization writes along with it.
	 */
	public class Customer implements Serializable{
		private static final long serialVersionUID = 1L;
		public int sourceid;
		public String ownertel;
		public String yzsoufunname;
		public String ownername;
		public double ownerarea;
		public int estateid;
		public String ownerroom;
		public String ownerorderid;
		public String estatename;
		public String sourcename;
		public String ownersoufunid;
	}
}
