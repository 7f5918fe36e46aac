package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Paged repair log response; IsSuccess greater than 0 means success, otherwise failure.
 */
public class RepairListResult implements Serializable{
	public int RecordCount; // int
	public int PageIndex; // int
	public int PageSize; // int
	public int IsSuccess;	/// int,默认请求成功标识，大于0代表成功，否则失败*/
	public String ErrorMessage;	//错误消息*/
	public List<RepairListItem> RepairLogList;
	/**
	 * Inner class is non-static, so serializing it also pulls in the enclosing result.
	 */
	public class RepairListItem implements Serializable{
		public String SolvivoID;	/// varchar 申请人id*/
		public String SolvivoName;	/// varchar 申请人名*/
		public String EstateID;	/// int,楼盘id*/
		public String EstateName;	/// 楼盘名*/
		public String BuildingNO;	/// int,宿舍楼*/
		public String UnitNO;	/// varchar 楼盘单元*/
		public String RoomNO;	/// int 宿舍号*/
		/**
		 * Status is a number here while IDs such as EstateID are strings.
		 */
		public int StatusID;	/// int 维修申请处理状态*/
		public String StatusName; /// varchar 维修申请处理状态名*/
		public String CreateTime; /// 创建时间*/
		public String Content; /// 维修内容*/
		public String TrueName; /// 申请人真实姓名*/
		public String Area;	/// varchar 申请人上报地址*/
		public String pics; //图片地址
		public String OrderID; //varchar 订单编号	
		public String LogID; 
	}
}
