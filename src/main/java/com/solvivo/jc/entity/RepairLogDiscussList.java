/*
 * Holds a paged list of repair comments: a success flag, page size and index, a record count and
 * the comment rows. Each row links to its repair work order and its author, and through parentId
 * to the comment it replies to.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class RepairLogDiscussList implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 错误消息*/
	public String errorMessage;
	/** 默认请求成功标识，大于0代表成功，否则失败*/
	public int isSuccess;
	/** 每页返回最大条数*/
	public int pageSize;
	/** 维修点评单据列表*/
	public List<RepairLogDiscusses> repairLogDiscussList;
	/** 维修将其列表返回数量*/
	public long recordCount;
	/** 返回页面的索引*/
	public int pageIndex;
	
	/**
	 * This is an inner class, so every row needs an enclosing RepairLogDiscussList instance. Note
	 * that recordCount is a long, while the page fields are ints.
	 */
	public class RepairLogDiscusses implements Serializable{
		private static final long serialVersionUID = 1L;
		/** 维修点评表id*/
		public int discussId;
		/**维修工单Id*/
		public int repairLogId;
		/**点评人其他系统Id*/
		public int solvivoId;
		/**点评人姓名*/
		public String trueName;
		/**点评人帐号*/
		public String solvivoName;
		/**点评内容*/
		public String content;
		/**父级点评Id*/
		public int parentId;
		/**被点评人姓名*/
		public String parentTrueName;
		/**被点评人帐号*/
		public String parentSolvivoName;
		/**功能Id*/
		public int functionId;
		/**功能名称*/
		public String functionName;
		/**创建时间*/
		public String createTime;
		/**父级点评功能名称*/
		public String parentFunctionName;
		/**点评人照片地址*/
		public String logoUrl;
	}
}
