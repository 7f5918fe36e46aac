/*
 * Holds one page of discussion entries on a complaint log, with camel-case paging fields, an int
 * success flag and a long total count.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ComplaintLogDiscussList implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<ComplaintLogDiscusses> ComplaintLogDiscussList;
	public String errorMessage;
	public int isSuccess;
	public int pageIndex;
	public int pageSize;
	public long recordCount;

	/**
	 * An entry links to its log through complaintLogId and to a parent through parentId, and
	 * carries the parent's names beside its own.
	 */
	public class ComplaintLogDiscusses implements Serializable {
		private static final long serialVersionUID = 1L;
		public int complaintLogId;
		public String content;
		public String createTime;
		public int discussId;
		public int functionId;
		public String functionName;
		public String logoUrl;
		public String parentFunctionName;
		public int parentId;
		public String parentSolvivoName;
		public String parentTrueName;
		public int solvivoId;
		public String solvivoName;
		public String trueName;
	}

}
