/*
 * Two-field status holder, issuccess and errormessage, with a toString that prints both.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è®¢å•å›¾ç‰‡ä¸Šä¼ è¿”å›å€?
 * 
 */
public class OrderPicAddResult implements Serializable {

	/**
	 * Both values are text; compare issuccess with equals.
	 */
	public String issuccess;
	public String errormessage;
	
	@Override
	public String toString() {
		return "OrderPicAddResult [issuccess=" + issuccess + ", errormessage="
				+ errormessage + "]";
	}

}
