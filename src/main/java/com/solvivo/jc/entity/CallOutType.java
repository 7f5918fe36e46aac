/*
 * Holds four private fields, an int issuccess plus the errormessage, outboundtype and called_show
 * strings, each reached through a plain getter and setter that applies no checks or defaults.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class CallOutType implements Serializable{
	private String called_show;
	private String errormessage;
	private int issuccess;
	private String outboundtype;
	public int getIssuccess() {
		return issuccess;
	}
	public void setIssuccess(int issuccess) {
		this.issuccess = issuccess;
	}
	public String getErrormessage() {
		return errormessage;
	}
	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}
	public String getOutboundtype() {
		return outboundtype;
	}
	public void setOutboundtype(String outboundtype) {
		this.outboundtype = outboundtype;
	}
	public String getCalled_show() {
		return called_show;
	}
	public void setCalled_show(String called_show) {
		this.called_show = called_show;
	}
	@Override
	public String toString() {
		// String fields are wrapped in single quotes, so a null field prints as 'null' and an
		// empty one as ''.
		return "CallOutType{issuccess=" + issuccess + ", errormessage='"
				+ errormessage + "', outboundtype='" + outboundtype
				+ "', called_show='" + called_show + "'}";
	}
	
	
}
