/*
 * Holds a count, an int success flag, error text and a list of Customer records with owner, estate
 * and source fields.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class WaitQiang implements Serializable{
	private static final long serialVersionUID = 1L;
	public int count;
	public int issuccess;
	public String errormessage;
	public List<Customer> list;
	/**
	 * Customer is a non-static inner class, so each instance keeps a hidden reference to its
	 * enclosing WaitQiang, and serialization writes that object too.
	 */
	public class Customer implements Serializable{
		private static final long serialVersionUID = 1L;
		public String ownername;
		public String ownertel;
		public double ownerarea;
		public String ownerroom;
		public String ownersoufunid;
		public String ownerorderid;
		public int estateid;
		public String estatename;
		public int sourceid;
		public String sourcename;
		public String yzsoufunname;
		
	}
}
