/*
 * Carries an order detail in much the same shape as CustomerDetail. It adds an owner name, an
 * earnest charge type name and two channel types, and it drops the per-role staff blocks. The two
 * classes share no supertype, so code that handles both must read each one separately. All fields
 * are public and unchecked, and unset ints read 0 unless they are given a default.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class EopCustomerDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 订单属性 */
	public String cityname;
	public String projecttime;
	public String estatename;
	public String buildingno;
	public String unitno;
	public String roomno;
	public double area;
	public String ownername;

	public int ownersoufunid;
	public String ownersoufunname;
	public String usersource;                                       // 用户来源                    成交来源
	public String UnSignTex;
	public int    IsSignin;
	
	/** 客户确认账单 */
	public String paidproportion;		//当期总账单已支付比例
	public double orderamount;			//当期总账单金额
	public double paidamount;			//已支付金额
	/**
	 * Stored on its own; nothing here ties unpayamont to orderamount minus paidamount.
	 */
	public double unpayamont;			//未支付金额
	
	/** 定金支付 */
	public double earnestpayamount;
	public int earnestpaychargetype;
	public String earnestpaychargetypename;
	public int earnestiseditchargetype;
	public int earnestiseditpayamount;
	public String earnestpaystatename;
	public int earnestpaystate;
	public String earnestpaytime;
	public int earnestpayid;
	
	/** 当期账单支付 */
	public int signid;									//标识该订单的ID
	public String shigongstatename;				//施工状态名
	public int shigongstateid;						//施工状态ID 
	public int curpaystate;							//当期状态ID 
	public String curpaystatename;					//当期状态
	public int curpayid;								//账单id
	public String curpaytime;						//当期时间
	public String curpaydec;						//备注																			
	public double curpayamount;					//当期支付金额
	public int curpaychargetype;									//当期支付方式
	public String curpaychargetypename;
	public int curpaytypeid;								//当期账单节点类型
	public String curpaytypename;					//当期账单节点名称
	
	//红点
	public int issign;
	public int isearnest;						//定金节点是否可见
	public int iseditchargetype;				//定金节点 支付方式是否可修改
	public int iscreateoreditpay;				//当期账单是否可以创建修改
	public int ordertype;							//当期账单订单类型  1、普通订单 2、巡检转工单 3、设计转售后
	public int isclickaskdes;					//	分配设计师是否可点击
	public int isshowaskdes;						//	分配设计师是否显示
	public int isclickaskkg;						//	分配工长是否可点击
	public int isshowaskkg;						//	分配工长是否显示
	public int iscantaskorder;					//	工单任务是否可点击
	public int iseditpayamount;				//	金额是否可修改	
	
	public int Isload; //工长是否已主动接单，0为未接单，1为已接单

	public String FollowID;
	
	//出错信息
	public String errormessage;
	/**
	 * issuccess is an int flag here, while some sibling response beans keep it as a String.
	 */
	public int issuccess;
	public String UnloadMes;
	public String askdelerrormsg;
	public String askkgerrormsg;
	
	public String UnSighInSendMessageTex;
	public String UnLoadSendMessageTex;
	public int FlowersCount;
	public int EggCount;
	
	/**
	 * Both channel types default to 1, so a fresh object reads as unsigned and on the list channel
	 * until it is assigned.
	 */
	public int subchanneltype = 1; //2、 单方面正式签约 3、 双方签约     1：未签约    客户管理使用对应列表中的次状态，其余都是主状态1:列表 ; 2:帮助台
	public int mainchanneltype = 1;  //客户管理使用对应列表中的主状态 1:列表 ; 2:帮助台
	public String SatisfiedPercent;
}
