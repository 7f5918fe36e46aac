/*
 * Holds one product record as thirteen Strings: status fields, brandname, xinghao, subcategory id
 * and name, two prices, unit, title, productid, defaultpic and pics. toString prints all thirteen.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è¿”å›è®¢å•åˆ—è¡¨Product
 * 
 */
public class Product implements Serializable{
	
	public String issuccess;//"1",
	/**
	 * The error field is spelled erormessage, so lookups by the usual errormessage name will not
	 * reach it.
	 */
	public String erormessage;//"æˆåŠŸ",
	public String brandname;//"è¨ç±³",
	public String xinghao;//"44554",
	public String subcategoryid;//"75",
	public String subcategoryname;//"æ— é˜®",
	/**
	 * Prices are text; parse them with new BigDecimal before arithmetic, and expect it to throw on
	 * null.
	 */
	public String saleprice;//"1111.00",
	public String price;//"999.00",
	public String unit;//"ä¸ª",
	public String title;//"nmnvvut",
	public String productid;//"2667",
	public String defaultpic;
	public String pics;//null

	@Override
	public String toString() {
		return "Product [issuccess=" + issuccess + ", erormessage="
				+ erormessage + ", brandname=" + brandname + ", xinghao="
				+ xinghao + ", subcategoryid=" + subcategoryid
				+ ", subcategoryname=" + subcategoryname + ", saleprice="
				+ saleprice + ", price=" + price + ", unit=" + unit
				+ ", title=" + title + ", productid=" + productid
				+ ", defaultpic=" + defaultpic + ", pics=" + pics + "]";
	}
	
}
