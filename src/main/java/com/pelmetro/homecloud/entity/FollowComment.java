/*
 * Response holder for a page of follow-up comments: count, success flag, error text and paging
 * ints around a list of FollowCommentItem entries. FollowCommentItem is a non-static inner class,
 * so each item holds a reference to an enclosing FollowComment, and serializing an item serializes
 * that outer object as well. FollowDetail.FollowList reuses the item type for its own comment
 * lists.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class FollowComment implements Serializable {
	private static final long serialVersionUID = 1L;
	public int count;
	public String errormessage;
	public List<FollowCommentItem> followcommentlist;
	public class FollowCommentItem implements Serializable{
		private static final long serialVersionUID = 1L;
//	id	跟进用户ID
		public int id;
		public String commentperson;
//	content	评论内容
		public String content;
//	createtime	评论时间
		public String createtime;

		//地产顾问姓名
		public String SendUseridentityname;
		public int rootid;
		public String rootsenduseridentityname;
		public String senduserlogourl;
		public String senduserrealname;
		public int sendusersoufunid;
		public String sendusersoufunname;
		public String soufunname;
	}
	/**
	 * Paging ints and issuccess read 0 until assigned.
	 */
	public int issuccess;
	public int page;
	public int pagecount;
	public int pagesize;
}
