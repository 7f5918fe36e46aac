package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable page of material products: status, error message and record count beside a list of
 * AuxiliaryInfo rows that stays null until assigned.
 */
public class AuxiliaryMaterial implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<AuxiliaryInfo> auxiliaryinfolist;
	public int issuccess;
	public String errormessage;
	public int recordcount;

	public class AuxiliaryInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String picurl;
		public String productname;
		public String price;
		public String weburl;
		public String standard;
		public int productid;
		public String brandname;
		public String model;
		public String unit;
		public int count;
		/**
		 * Per-product selection marker starting at 0; price is a String, while productid and count
		 * are ints.
		 */
		public int isSelected = 0;

	}
}
