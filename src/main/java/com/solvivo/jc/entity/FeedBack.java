/*
 * Holds one page of feedback: paging ints, a success flag and a list of entries, each with text,
 * status, question type, creation time, an image list and a reply list. The nested classes are
 * non-static inner classes, so each level needs an instance of the class around it to be
 * constructed. Serializing an inner object also writes those enclosing objects.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Title: FeedBack.java
 * @Package com.solvivo.jc.entity
 * @Description: 意见反馈
 */
public class FeedBack implements Serializable {
	private static final long serialVersionUID = 1L;

	public int pagecount;
	public String errormessage;
	public int pagesize;
	public int issuccess;
	public int pageindex;

	public List<MyFeedBackList> myFeedBackList;

	public class MyFeedBackList implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String content;
		public int feedbackstatusid;
		public String feedbackstatusname;
		public int questiontypeid;
		public String questiontypecode;
		public String questiontypename;
		public String createtime;

		/**
		 * Either list stays null until assigned; nothing here initializes them.
		 */
		public List<ImagesList> imagesList;
		public List<ReplyList> replyList;

		public class ReplyList implements Serializable {
			private static final long serialVersionUID = 1L;

			public int id;
			public int feedbackinfoid;
			public String operationtruename;
			/**
			 * A long, while other beans hold solvivo ids as int or String.
			 */
			public long operationsoufunid;
			public String operationsoufunname;
			public String content;
			public String OperationFunctionName;
			public int OperationFunctionID;
		}

		public class ImagesList implements Serializable {
			private static final long serialVersionUID = 1L;

			public int id;
			public int feedbackinfoid;
			public String imageurl;

		}

	}

}
