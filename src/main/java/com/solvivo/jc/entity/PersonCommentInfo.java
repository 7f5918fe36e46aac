/*
 * Page of comments on one object: objid, counts and paging values arrive as strings, and each
 * Comments entry carries the commenter's ids, names, text, star rating, time and reply count.
 * Comments is a non-static inner class, so each entry keeps a hidden link to its
 * PersonCommentInfo, and serializing an entry also writes the enclosing page.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class PersonCommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String objid;
	public String issuccess;
	public String count;
	public String errormessage;
	public String pagesize;
	public String pageindex;
	public List<Comments>Comments;
	@Override
	public String toString() {
		// Includes the Comments list, whose text is built from each entry's own toString.
		return "PersonCommentInfo [objid=" + objid + ", issuccess="
				+ issuccess + ", count=" + count + ", errormessage="
				+ errormessage + ", pagesize=" + pagesize + ", pageindex="
				+ pageindex + ", Comments=" + Comments + "]";
	}


	public class Comments implements Serializable{
		private static final long serialVersionUID = 1L;
		public String commentid;
		public String soufunid;
		public String soufunname;
		public String realname;
		public String picurl;
		public String ccontent;
		public String star;
		public String createtime;
		public String logo;
		public String issigncustomer;
		public String replycount;
		
		
		
		
		
		@Override
		public String toString() {
			// Fields appear in reverse declaration order.
			return "Comments [replycount=" + replycount + ", issigncustomer="
					+ issigncustomer + ", logo=" + logo + ", createtime="
					+ createtime + ", star=" + star + ", ccontent=" + ccontent
					+ ", picurl=" + picurl + ", realname=" + realname
					+ ", soufunname=" + soufunname + ", commentid=" + commentid
					+ ", soufunid=" + soufunid + "]";
		}


		
		
		
	}
}
