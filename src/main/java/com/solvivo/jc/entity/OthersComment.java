/*
 * Paged list of flower and egg records, each holding its own comment list; the sample reply shows
 * an empty list, so expect zero items. Both nested levels are non-static inner classes, so each
 * item keeps a hidden reference to its enclosing object, and serializing one also writes its
 * parents.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OthersComment implements Serializable {
	// "issuccess":"1","errormessage":"","recordcount":0,"pageindex":0,"pagesize":0,"freshflowersitemlist":[]
	private static final long serialVersionUID = 1L;
	/* 是否成功 */
	public int issuccess;
	/* 错误信息 */
	public String errormessage;
	/* 最后条数 */
	public int recordcount;
	/* 最后页数 */
	public int pageindex;
	/* 每页条数 */
	public int pagesize;
	public ArrayList<FreshFlowersItem> freshflowersitemlist;

	public class FreshFlowersItem implements Serializable {

		private static final long serialVersionUID = 1L;
		/* 鲜花、鸡蛋id */
		public int freshflowerid;
		/* 鲜花、鸡蛋时间 */
		public String freshflowertime;
		/* 是：1表示否：0 */
		public int isfloweroregg;
		/* 操作内容 */
		public ArrayList<CommentItem> commentitemlist;

		public class CommentItem implements Serializable {
			private static final long serialVersionUID = 1L;
			/* 评价 */
			public String content;
			/* 评价id */
			public int commentid;
			/* 评价者id */
			public int commentsoufunid;
			/* 评价时间 */
			public String createtime;
			/* 评价人soufun名字 */
			public String commentsoufunname;
			/* 真名 */
			public String commenttruename;

		}

	}
}
