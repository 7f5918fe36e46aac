/*
 * Serializable rank entry pairing a rankid with a rankname, both strings, shown together by
 * toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class UserRanks implements Serializable{
	private static final long serialVersionUID = 1L;
	public String rankid;
	public String rankname;
	@Override
	public String toString() {
		return "UserRanks [rankid=" + rankid + ", rankname=" + rankname + "]";
	}
	

}
