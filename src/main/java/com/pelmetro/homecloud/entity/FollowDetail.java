/*
 * Response holder for a page of follow-up records: count, success flag, error text, paging ints
 * and the followlist of FollowList entries. Each FollowList carries the operator, time, place,
 * content and pictures, comment and good counts, and cr_ type and status fields. It also has two
 * booleans, isSelected and isShow, that start false.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public int count;
	public String errormessage;

	/**
	 * As a non-static inner class, FollowList takes the enclosing FollowDetail as a hidden
	 * constructor argument, and serializing a FollowList carries that outer object with it.
	 */
	public class FollowList implements Serializable{

		private static final long serialVersionUID = 1L;
		public int followid;
		public String followurl;
		public String followstatename;
		public int followstateid;
		public String opername;
		public String operrealname;
		public int operidentityid;
		public String operidentityname;
		public String operlogourl;
		public String postion;
		public String createtime;
		public String addressinfo;
		public int operid;
		public String oplog;
		public String content;
		public String pics;
		public int FreshFlowers;
		public int commentnum;
		public int ishasgood;
		public int goodnum;
		public String area;
		public int pagesource;
		public boolean isSelected=false;
		public int isred;
		public String orderid;
		public boolean isShow = false;
		public List<FollowComment.FollowCommentItem> wholeCommentList;
		public int cr_confirmtype;//认筹类型 大于1 红包可用
		public String cr_confirmtypename;//认筹类型名称
		public int cr_statusid;
		public String cr_statusname;
		public FollowList() {
			// Starting with an empty ArrayList lets callers add items without a null check, as
			// long as the field is not reassigned.
			wholeCommentList = new ArrayList<FollowComment.FollowCommentItem>();
		}
	}

	public List<FollowList> followlist;

	public int issuccess;

	public int page;

	public int pagecount;

	public int pagesize;
}
