package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable result holder for one abolish record: a description, a state code and name, reject
 * text, an image address, an evidence id and the issuccess/errormessage status strings, all of
 * which toString joins for logging.
 */
public class AbolishDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String abolishdesc;
	public String state;
	public String statename;
	public String rejectcontent;
	public String imagesurl;
	public String evidenceid;
	public String issuccess;
	public String errormessage;
	
	@Override
	public String toString() {
		return "AbolishDetailInfo [abolishdesc=" + abolishdesc + ", state="
				+ state + ", statename=" + statename + ", rejectcontent="
				+ rejectcontent + ", imagesurl=" + imagesurl + ", evidencdid="
				+ evidenceid + ", issuccess=" + issuccess + ", errormessage="
				+ errormessage + "]";
	}

}
