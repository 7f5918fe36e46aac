/*
 * Holds a paged reminder reply, with page, page size and count kept as strings, and two lists of
 * MsgSequeueList rows.
 */
package com.solvivo.home.entity;

import java.io.Serializable;
import java.util.List;

public class WorkRemindInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String issuccess;
	public String errormessage;
	public String page; //页码
	public String pagesize;  //每页的条数
	public String count;
	public List<MsgSequeueList> msgsequeuelists;
	
	public List<MsgSequeueList> OverSequeueLists;
	public class MsgSequeueList{
		
		public String ID;
		public String StateName;
		public String ConstructionName;
		public String SourceId;
		public String OrderID;
		public String PlanSendTime;
		public String RealSendTime;   //实际发送时间
		public String SendStatue;
		public String Status;
		public String WarnType;   //警报类型
		public String WorkStatus;   //员工签到状况
	}
	
	/**
	 * Prints msgsequeuelists through the list's own toString, so rows appear as default object
	 * strings because MsgSequeueList defines no toString; OverSequeueLists is left out.
	 */
	@Override
	public String toString() {
		return "WorkRemindInfo [issuccess=" + issuccess + ", errormessage=" + errormessage + ", page=" + page
				+ ", pagesize=" + pagesize + ", count=" + count + ", msgsequeuelist=" + msgsequeuelists
				 + "]";
	}
}
