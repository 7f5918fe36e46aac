/*
 * Status holder with issuccess, errormessage, ordered, soufunid and allmoney as public Strings.
 * toString prints all five.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è¿”å›å€¼ å·¥å?
 * 
 */
public class OrderDetailResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String issuccess;// 1,
	public String errormessage;// æˆåŠŸ,
	public String ordered;
	public String soufunid;
	/**
	 * allmoney is text; parse it before any arithmetic and handle null.
	 */
	public String allmoney;// 20

	@Override
	public String toString() {
		return "OrderDetailResult [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", ordered=" + ordered + ", soufunid="
				+ soufunid + ", allmoney=" + allmoney + "]";
	}

}
