package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable page of abolish records, where recordcount and the status strings sit beside a list
 * of AbolishItem rows and toString nests each item's own output inside the list text.
 */
public class AbolishListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int recordcount;
	public String issuccess;
	public String errormessage;
	/**
	 * Starts as an empty list, so callers can iterate or add without a null check unless something
	 * later assigns null.
	 */
	public List<AbolishItem> abolishItemList=new ArrayList<AbolishItem>();
	
	@Override
	public String toString() {
		return "AbolishListInfo[recordcount=" + recordcount + ",issuccess="
				+ issuccess + ",errormessage=" + errormessage
				+ ",abolishItemList="+ abolishItemList+"]";
	}
	/**
	 * A non-static inner class, so each AbolishItem keeps a reference to an enclosing
	 * AbolishListInfo and needs one to be created; State is its only int field.
	 */
	public class AbolishItem implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public String ZhuangXiuBaoId;
		public String AbolishId;
		public String CityName;
		public String YzTrueName;
		public String SignTime;
		public String ContractBusinessName;
		public int State;
		public String StateName;
		public String OrderId;
		
		@Override
		public String toString() {
			return "AbolishItem[ZhuangXiuBaoId=" + ZhuangXiuBaoId
					+ ",AbolishId=" + AbolishId + ",CityName="
					+ CityName + ",YzTrueName=" + YzTrueName
					+ ",SignTime=" + SignTime + ",ContractBusinessName="
					+ ContractBusinessName+ ",State="+ State+",StateName="+StateName+"]";
		}
	}
}
