package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of customer records with paging counters. The nested CustomerInfo is an inner,
 * non-static class, so each instance is tied to an outer instance.
 */
public class NonLocalCustomer implements Serializable {

	private static final long serialVersionUID = 1L;
	/* 是否成功 */
	public String issuccess;
	/* 错误信息 */
	public String errormessage;
	/* 最后条数 */
	public int recordcount;
	/* 最后页数 */
	public int pageindex;
	/* 每页条数 */
	public int pagesize;
	/**
	 * This may be null when the response carries no list, and code reading it should check for
	 * that.
	 */
	public List<CustomerInfo> customerinfolist;
	/**
	 * The inner class is serialized together with its enclosing NonLocalCustomer instance, so that
	 * instance must be serializable too.
	 */
	public class CustomerInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		/* 项目名 */
		public String estatename;
		/* 楼号 */
		public String buildingno;
		/* 单元号 */
		public String unitno;
		/* 房号 */
		public String roomno;
		/* 面积 */
		public double  area;
		/* 选房时间 */
		public String createtime;
		/* 小组id */
		public String groupid;
		/* 小组名 */
		public String groupname;
		/* 是否在小组中0不在，1在 */
		public int isingroup;
		/* 业主电话 */
		public String yzphone;
		/* 业主名字 */
		public String yzownername;
		/* 业主Id */
		public String yzsoufunid;
		/* 业主soufun名字 */
		public String yzsoufunname;
		/* 等级名字 */
		public String userrankname;
		/* 等级Id */
		public int userrankid;
		/* 订单id */
		public String orderid;
		
		/*是否签约	0：未签约；1：已签约 */
		public int isqianyue;
		/* 是否点击定金 	0：未点击；1：已点击*/
		public int ishasdingjin;
		/* 订单状态是否标红 */
		public int orderstateisred;
		/* 订单状态名字  未点击，意向订阅，定金，签约迁出（就在本地），遗失订单*/
		public String orderstatename;
		/* 订单状态id */
		public int orderstateid;
	}
}
