/*
 * Holds one page of complaint log entries with page index, page size, total record count, an int
 * success flag and an error message.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 投诉列表
 *
 */
public class ComplaintListResult implements Serializable{
	public List<ComplaintListItem> ComplaintLogList;
	public String ErrorMessage;
	public int IsSuccess;
	public int PageIndex;
	public int PageSize;
	public int RecordCount;
	/**
	 * Inner and non-static, so each item needs an enclosing ComplaintListResult; StatusID is
	 * numeric and sits beside its StatusName text.
	 */
	public class ComplaintListItem implements Serializable{
		public String Area;
		public String BuildingNO;
		public String Content;
		public String CreateTime;
		public String EstateID;
		public String EstateName;
		public String LogID;
		public String OrderID;
		public String RoomNO;
		public String SolvivoID;
		public String SolvivoName;
		public int StatusID;
		public String StatusName;
		public String TrueName;
		public String UnitNO;
		public String pics;
	}
}
