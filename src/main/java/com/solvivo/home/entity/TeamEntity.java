/*
 * Serializable team reply with issuccess and errormessage plus the city leader, city name, group
 * leader name, the two leaders' mobiles and allcount, all strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class TeamEntity implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after compatible changes
	 * such as added fields.
	 */
	private static final long serialVersionUID = 1364198519902630754L;
	public String issuccess;
	public String errormessage;
	public String cityleader;
	public String cityname;
	public String cityleadermobile;
	public String groupleadername;
	public String groupleadermobile;
	public String allcount;
	@Override
	public String toString() {
		return "TeamEntity [issuccess=" + issuccess + ", errormessage=" + errormessage + ", cityleader=" + cityleader
				+ ", cityname=" + cityname + ", cityleadermobile=" + cityleadermobile + ", groupeadername="
				+ groupleadername + ", groupleadermobile=" + groupleadermobile + ", allcount=" + allcount + "]";
	}
	
	
}
