/*
 * Holds an ErrorMessage string, the int fields IsSuccess, PageIndex, PageSize and RecordCount, and
 * a list of RepairListItem entries.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class RepairListResult implements Serializable {

	
	public String ErrorMessage;

	public int IsSuccess;

	public int PageIndex;

	public int PageSize;

	public int RecordCount;

	public List<RepairListItem> RepairLogList;

	/**
	 * Inner, not static, class, so each item is tied to an enclosing RepairListResult instance;
	 * StatusID is its only int field.
	 */
	public class RepairListItem implements Serializable {

		
		public String Area;

		public String BuildingNO;

		public String Content;

		public String EstateID;

		public String EstateName;

		public String LogID;

		public String OrderID;

		public String RoomNO;

		public String SolvivoID;

		public String CreateTime;

		public String SolvivoName;

		public String TrueName;

		public String UnitNO;
		
		public String pics;
		
		public String StatusName;
		public int StatusID;
		

	}
}
