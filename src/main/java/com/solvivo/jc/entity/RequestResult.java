/*
 * Holds a request outcome: success and error text, counts, a start and end time, a state, and an
 * evidence id with page HTML and a PDF archive URL.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

//http类，requestresult类，HttpRequest方法里面返回的实体类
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

	@Override
	public String toString() {
		// Leaves out EvidenceID, PageHtml and PDFZipUrl, so results that differ only in those
		// fields print the same.
		return "RequestResult [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + ", goodnum=" + goodnum
				+ ", goodtype=" + goodtype + ", starttime=" + starttime
				+ ", endtime=" + endtime + ", atstate=" + atstate + "]";
	}

}
