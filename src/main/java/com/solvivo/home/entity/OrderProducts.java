/*
 * Holds one product line: ids and names for product, room and subcagory, buycount, defaultpic,
 * unit, and two prices as text, plus a float allprice and an editFlag.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è¿”å›è®¢å•è´¹ç”¨æ˜ç»†è¿”å›å€?
 * 
 */
public class OrderProducts implements Serializable {

	public String productid;
	public String title;
	public String roomid;
	public String roomname;
	public String subcagoryid;
	public String subcagoryname;
	public String buycount;
	public String defaultpic;
	public String unit;
	public String saleprice;
	public String price;
	/**
	 * allprice is the only numeric field. It starts at 0, nothing here computes it, and toString
	 * leaves it out.
	 */
	public float allprice;
	/**
	 * editFlag defaults to false until set.
	 */
	public boolean editFlag;

	@Override
	public String toString() {
		return "OrderProducts [productid=" + productid + ", title=" + title
				+ ", roomid=" + roomid + ", roomname=" + roomname
				+ ", subcagoryid=" + subcagoryid + ", subcagoryname="
				+ subcagoryname + ", buycount=" + buycount + ", defaultpic="
				+ defaultpic + ", unit=" + unit + ", saleprice=" + saleprice
				+ ", price=" + price + ", editFlag=" + editFlag + "]";
	}

}
