/*
 * Holds a design demand record in which every value is a String, including area, price and rank,
 * so callers must parse them before any numeric use.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Demands implements Serializable {
	private static final long serialVersionUID = 1857319122346563794L;
	public String id;
	public String imei; 
	public String casestylename;
	public String caseroomname; 
	public String area; 
	public String price; 
	public String decorationname; 
	public String realestate; 
	public String rank; 
	public String isonline;
	public String userid;
	public String customid;
	public String issend;
	public String serviceid;
	public String recommend;
	public String username;

	@Override
	public String toString() {
		// Leaves out id and username and prints the remaining fields in declaration order.
		return "Demands [imei=" + imei + ", casestylename=" + casestylename
				+ ", caseroomname=" + caseroomname + ", area=" + area
				+ ", price=" + price + ", decorationname=" + decorationname
				+ ", realestate=" + realestate + ", rank=" + rank
				+ ", isonline=" + isonline + ", userid=" + userid
				+ ", customid=" + customid + ", issend=" + issend
				+ ", serviceid=" + serviceid + ", recommend=" + recommend + "]";
	}

}
