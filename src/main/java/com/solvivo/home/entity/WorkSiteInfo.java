/*
 * Holds one sign-in and sign-out pair, with times and places alike kept as plain strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class WorkSiteInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	// 签到的时间
	public String signstarttime;

	// 签到的地点
	public String signstartdidian;

	// 签退的时间
	public String signendtime;

	//签退的地点
	public String signenddidian;

	/**
	 * Prints all four fields in declaration order.
	 */
	@Override
	public String toString() {
		return "WorkSiteInfo [signstarttime=" + signstarttime + ", signstartdidian=" + signstartdidian
				+ ", signendtime=" + signendtime + ", signenddidian=" + signenddidian + "]";
	}
	
}
