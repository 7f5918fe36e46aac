/*
 * Status header of a ranking response: success flag, error message and total count, all Strings.
 * It does not implement Serializable.
 */
package com.solvivo.home.entity;

public class GjRankingEntity {
	public String errormsg;
	public String issuccess;
	public String totalcount;
	@Override
	public String toString() {
		return "GjRankingEntity [issuccess=" + issuccess + ", errormsg="
				+ errormsg + ", totalcount=" + totalcount + "]";
	}

	
}
