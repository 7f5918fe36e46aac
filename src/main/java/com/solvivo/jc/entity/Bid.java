package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 标的(装修任务): 任务编号与来源, 业主与联系方式, 房屋与装修要求
 */
public class Bid implements Serializable {
	private static final long serialVersionUID = 1L;
	public String taskid;
	public String result;
	public String name;
	public String time;
	public String joinnum;
	public String source;
	public String soufunname;
	public String username;
	public String mobile;
	public String email;
	public String estatename;
	public String area;
	public String room;
	public String style;
	public String price;
	public String taskcontent;
	public String pic;
	public String caseid;
	public String createtime;

	@Override
	public String toString() {
		return "Bid [taskid=" + taskid + ", source=" + source + ", username=" + username + ", estatename="
				+ estatename + ", area=" + area + ", room=" + room + ", style=" + style + ", price=" + price + "]";
	}
}
