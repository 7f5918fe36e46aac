/*
 * Holds one page of comments on a follow-up, each item giving the text, root id, sender identity
 * and time.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 跟进评论返回的数据
 */
public class FollowComment implements Serializable {
	private static final long serialVersionUID = 1L;
	public int page;
	public int count;
	public String errormessage;
	public int pagecount;
	public int issuccess;
	public int pagesize;
	public List<FollowCommentItem> followcommentlist;

	/**
	 * FollowList keeps its wholeCommentList as items of this inner class, so building one by hand
	 * needs a FollowComment instance first.
	 */
	public class FollowCommentItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String content;
		public int rootid;
		public int sendusersoufunid;
		public String senduserrealname;
		public String senduserlogourl;
		public String sendusersoufunname;
		public String commentperson;
		public String soufunname;
		public String createtime;
		public String rootsenduseridentityname;
		public String SendUseridentityname;
	}

}
