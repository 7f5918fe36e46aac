/*
 * Holds one order's alarm detail reply, mixing text fields with int codes for alarm presence,
 * handling state and request success.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class WarnDetailInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String OrderId;        //订单号
	public int OperSolvivoId;      //操作人id
	public String OperSolvivoName; //操作人姓名
	public String ConstructionName; //工地名称
	public String Content;              //警报描述
	public String Pics;                 //警报图片
	public String RealSendTime;         //警报时间
	public int HasWarn;               //是否有警报
	public int Status;                  //处理状态
	public int Issuccess;             //是否请求接口成功
	public String Errormessage;      //错误信息
	/**
	 * Lists all eleven fields in declaration order, so a logged instance shows the whole reply,
	 * error text included.
	 */
	@Override
	public String toString() {
		return "WarnDetailInfo [OrderId=" + OrderId + ", OperSolvivoId=" + OperSolvivoId + ", OperSolvivoName="
				+ OperSolvivoName + ", ConstructionName=" + ConstructionName + ", Content=" + Content + ", Pics=" + Pics
				+ ", RealSendTime=" + RealSendTime + ", HasWarn=" + HasWarn + ", Status=" + Status + ", Issuccess="
				+ Issuccess + ", Errormessage=" + Errormessage + "]";
	}
	
}
