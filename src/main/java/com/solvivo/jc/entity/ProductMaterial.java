/*
 * Holds a product material query result: a success flag, error text, a record count and product
 * rows. Each row carries quantity, unit, price and display flags stored as ints.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductMaterial implements Serializable{
	private static final long serialVersionUID = 1L;
	public String errormessage;//: 'aa';
	public int issuccess;//: 1;
	public int recordcount;//: 1;
	public ArrayList<ProductInfo> productinfolist;
	/**
	 * This nested class has the same simple name as the top-level ProductInfo in this package;
	 * inside this file the nested one takes precedence, so productinfolist holds nested instances.
	 */
	public class ProductInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int productid;//: 1
		public String productname;//: 'aa'
		public int count;//: 1
		public String unit;//: 'aa'
		public String brandname;//: 'aa'
		public int accuracy;//: 1
		public int iscanchangenum;//: 1
		public int ishasplaceorder;//是否已经有供应商下单，1是，0否
		public int isshowunit;//,布尔型
		public String price;//: 'aa'
		public String model;//: 'aa'
		public String standard;//: 'aa'
		public String picurl;//: 'aa'
		public String weburl;//: 'aa'
		public int isSelected = 0;
	}
}
