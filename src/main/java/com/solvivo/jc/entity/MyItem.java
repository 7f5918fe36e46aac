/*
 * Record of nine String fields with no logic beyond toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class MyItem implements Serializable {
	public String createtime;
	public String description;
	public String title;

	public String moneyquantity;
	public String sequenceid;
	public String type;
	public String inouttype;
	public String afterbalancequantity;
	public String cityid;

	/**
	 * Besides the fields, toString appends getClass(), hashCode() and Object's toString, which
	 * prints the identity hash in hex. For hash 255 this adds "class
	 * com.solvivo.jc.entity.MyItem", "hashCode()=255" and "com.solvivo.jc.entity.MyItem@ff".
	 */
	@Override
	public String toString() {
		return "MyItem [createtime=" + createtime + ", description="
				+ description + ", title=" + title + ", moneyquantity="
				+ moneyquantity + ", sequenceid=" + sequenceid + ", type="
				+ type + ", inouttype=" + inouttype + ", afterbalancequantity="
				+ afterbalancequantity + ", cityid=" + cityid
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

}
