/*
 * Plain holder of five public string fields, usertype, staticstype, datetype, ranktype and
 * soufunid, with a toString that lists each one.
 */
package com.solvivo.home.entity;

public class SearchItem {

	public String usertype;
	public String staticstype;
	public String datetype;
	public String ranktype;
	public String soufunid;
	@Override
	public String toString() {
		return "SearchItem [usertype=" + usertype + ", staticstype=" + staticstype + ", datetype=" + datetype
				+ ", ranktype=" + ranktype + ", soufunid=" + soufunid + "]";
	}





	

}
