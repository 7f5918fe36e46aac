/*
 * Holds a ranked member's summary as strings: logo, real name, work age, link URL, koubei,
 * soufunid and soufunname. toString prints each of these in declaration order.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class RankInfo implements Serializable{

	private static final long serialVersionUID = -4401710450296924447L;
	public String memberlogo;
	public String realname;
	public String workage;
	public String linkurl;
	public String koubei;
	public String soufunid;
	public String soufunname;
	@Override
	public String toString() {
		return "RankInfo [memberlogo=" + memberlogo + ", realname=" + realname
				+ ", workage=" + workage + ", linkurl=" + linkurl + ", koubei="
				+ koubei + ", soufunid=" + soufunid + ", soufunname="
				+ soufunname + "]";
	}
	
	
	
	
}
