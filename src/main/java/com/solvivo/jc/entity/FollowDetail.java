/*
 * Pages through follow-up records; followlist holds FollowList objects and stays null until it is
 * assigned.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class FollowDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public String errormessage;
	public int issuccess;
	public int page;
	public int count;
	public int pagesize;
	public int pagecount;
	public List<FollowList> followlist;

}
