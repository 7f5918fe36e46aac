/*
 * Area-level order counts held as strings: a success flag, error text, an item count, overall
 * wait, working and over counts, and a list of items giving each estate's ID, coordinates, name
 * and its own three counts.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class SearchComareaOrderMapBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String IsSuccess;
	public String ErrorMessage;
	public String ItemCount;
	public String WaitWorkCount;
	public String WorkingCount;
	public String OverCount;
	public List<item> items;
	
	/**
	 * A non-static inner class, so creating an item needs an enclosing bean, and serializing an
	 * item also writes that bean.
	 */
	public class item implements Serializable{
		public String EstateID;
		public String EstateLng;
		public String EstateLat;
		public String EstateName;
		public String EstateWaitWorkCount;
		public String EstateWorkingCount;
		public String EstateOverCount;
		
	}
}
