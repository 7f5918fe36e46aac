/*
 * Serializable work reminder row with id, sourceid, warntype, send times, description, state name,
 * orderid and the two status strings sendstatue and status.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 工作提醒列表实体类
 * 
 *
 */
public class WorkRemindListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String sourceid;
	public String warntype;
	public String realsendtime; // 实际发送时间
	public String plansendtime; // 计划发送时间
	public String constructionname; // 单子描述
	public String statename; // 状态名
	public String orderid;
	public String sendstatue;
	public String status;

	@Override
	public String toString() {
		// Lists all ten fields in declaration order, so one call logs a whole row.
		return "WorkRemindListInfo [id=" + id + ", sourceid=" + sourceid + ", warntype=" + warntype + ", realsendtime=" + realsendtime + ", plansendtime=" + plansendtime
				+ ", constructionname=" + constructionname + ", statename=" + statename + ", orderid=" + orderid + ", sendstatue=" + sendstatue + ", status=" + status
				+ "]";
	}

}
