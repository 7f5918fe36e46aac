/*
 * Serializable holder that mixes String and int fields, with a toString that prints only some of
 * them.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class RequestResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String issuccess;
	public String errormessage;


	public String count;

	public int goodnum;
	public int goodtype;
	public String starttime;
	public String endtime;
	public String atstate;
	public int EvidenceID;
	public String PageHtml;
	public String PDFZipUrl;



	/**
	 * Prints the first eight fields only; EvidenceID, PageHtml and PDFZipUrl are left out, and
	 * null Strings print as "null".
	 */
	@Override
	public String toString() {
		return "RequestResult [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + ", goodnum=" + goodnum
				+ ", goodtype=" + goodtype + ", starttime=" + starttime
				+ ", endtime=" + endtime + ", atstate=" + atstate + "]";
	}


}
