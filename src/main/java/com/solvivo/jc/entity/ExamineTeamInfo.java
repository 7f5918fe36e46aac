package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Title: ExamineTeamInfo.java
 * @Package com.solvivo.jc.entity
 * @Description: 考察团队
 */
public class ExamineTeamInfo {
	public String errormessage;
	public int issuccess;
	public List<AllGroupList> allgrouplist;

	public class AllGroupList implements Serializable {
		public int asktype;//	订单类型	1	ORDER ASK 虚拟订单 1、业主会员-> 设计师2、业主会员->工长 3、业主会员->家具
	                        // CALL ACTION 功能订单 11、电销呼出（客服中心）12、电销呼出（小单系统）32、0元设计
		public String asktypename;//	订单名称
		public List<GroupList> grouplist;

		/**
		 * UI flag, false until set on the client.
		 */
		public boolean checked = false;

		public class GroupList implements Serializable {
			public String groupid;//	分组ID	1
			public String groupname;//	分组名称	默认分组

			public boolean selected = false;
		}

	}
}
