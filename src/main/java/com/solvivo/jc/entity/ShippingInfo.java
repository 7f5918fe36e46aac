/*
 * A summary of shipping records: an int success code, counts, a money total, the last time as
 * text, and four lists (applylist, distrilist, deliverylist, returnlist) of the same item type.
 * The outer toString prints each list, which in turn calls ShippingInfoItem.toString on every
 * element.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ShippingInfo  implements Serializable{

	/**
	 * issuccess and the counts are ints, so a missing value reads as 0, not null.
	 */
	public int issuccess;
	public int count;
	public double allmoney;
	public int commoditycount;
	public int sendcommoditycount;
	public int quitcommodity;
	public String lasttime;
	public List<ShippingInfoItem> applylist;
	public List<ShippingInfoItem> distrilist;
	public List<ShippingInfoItem> deliverylist;
	public List<ShippingInfoItem> returnlist;

	/**
	 * Serializable, so a ShippingInfo that holds items can be serialized.
	 */
	public class ShippingInfoItem  implements Serializable{
		
		/**
		 * Defaults to false when never set.
		 */
		public boolean iseditinfo;
		public int id;
		public String materialorderid;
		public String materialname;
		public double price;
		public double allprice;
		public String createtime;
		/**
		 * An item's count is a double, unlike the int count on the outer class, so fractional
		 * quantities fit.
		 */
		public double count;
		@Override
		public String toString() {
			return "ShippingInfoItem [iseditinfo=" + iseditinfo + ", id=" + id
					+ ", materialorderid=" + materialorderid
					+ ", materialname=" + materialname + ", price=" + price
					+ ", allprice=" + allprice + ", createtime=" + createtime
					+ ", count=" + count + "]";
		}
		
	}

	/**
	 * String concatenation turns a null list into the text null, so an unset list prints without
	 * error.
	 */
	@Override
	public String toString() {
		return "ShippingInfo [issuccess=" + issuccess + ", count=" + count
				+ ", allmoney=" + allmoney + ", commoditycount="
				+ commoditycount + ", sendcommoditycount="
				+ sendcommoditycount + ", quitcommodity=" + quitcommodity
				+ ", lasttime=" + lasttime + ", applylist=" + applylist
				+ ", distrilist=" + distrilist + ", deliverylist="
				+ deliverylist + ", returnlist=" + returnlist + "]";
	}
	
}
