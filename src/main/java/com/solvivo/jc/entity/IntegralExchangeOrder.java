package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 兑换页面订单
 * 
 * 
 */
public class IntegralExchangeOrder implements Serializable {
	public String OrderId;// ID
	public String EstateName;// 楼盘名
	public String EstateId;// 楼盘编号
	public String LeftTime;// 截止时间
	/**
	 * ChangePercent is the points needed, an int.
	 */
	public int ChangePercent;// 兑换所需积分
	public String OwnerName;// 业主姓名
	public String OwnerTel;// 业主电话
	public String OwnerSoufunid;// 业主的Soufunid
	public String OwnerArea;// 业主的房源的楼座等信息
	public String Createtime;// 创建时间
	public String ChangeAsk;// 兑换详情
	public String SourceName;// 业主描述
	public String SourceID;// 业主描述编号
	public String YzSolvivoName;// 验证房源编号
}
