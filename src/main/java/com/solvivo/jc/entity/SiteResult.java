/*
 * A generic reply: result, error text, total count, server time and success flag, all as strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class SiteResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String result;
	public String errormessage;
	public String totalcount;
	public String servertime;
	public String issuccess;
	
	/**
	 * Prints every field; a null value appears as the text null.
	 */
	@Override
	public String toString() {
		return "SiteResult [result=" + result + ", errormessage="
				+ errormessage + ", totalcount=" + totalcount + ", servertime="
				+ servertime + ", issuccess=" + issuccess + "]";
	}
	

}
