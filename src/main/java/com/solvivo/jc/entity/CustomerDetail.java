/*
 * Carries one order's detail as public mutable fields. These cover the property address and area,
 * the owner, bill totals, the earnest payment node and the current bill node. It also has int
 * flags that decide which actions show or can be clicked, the staff assigned in five roles, and an
 * error message with a success flag. Nothing here computes or validates. Unset ints read 0 and
 * unset strings read null, so a 0 flag looks the same as one that was never assigned.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class CustomerDetail implements Serializable{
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
	public String usersource; // 用户来源 成交来源
	public String UnSignTex;
	public int IsSignin;
	
	/** 客户确认账单 */
	public String paidproportion;		//当期总账单已支付比例
	public double orderamount;			//当期总账单金额
	public double paidamount;			//已支付金额
	/**
	 * Stored on its own; nothing here keeps unpayamont equal to orderamount minus paidamount.
	 */
	public double unpayamont;			//未支付金额
	
	/** 定金支付 */
	public double earnestpayamount;
	public int earnestpaychargetype;
	public int earnestiseditchargetype;
	public int earnestpaystate;
	public String earnestpaystatename;
	public int earnestpayid;
	public String earnestpaytime;
	
	/** 当期账单支付 */
	public int signid;							//标识该订单的ID
	public String shigongstatename;				//施工状态名
	public int shigongstateid;					//施工状态ID 
	public int curpaystate;						//当期状态ID 
	public String curpaystatename;				//当期状态
	public int curpayid;						//账单id
	public String curpaytime;					//当期时间
	public String curpaydec;					//备注																			
	public double curpayamount;					//当期支付金额
	public int curpaychargetype;				//当期支付方式
	public String curpaychargetypename;
	public int curpaytypeid;					//当期账单节点类型
	public String curpaytypename;				//当期账单节点名称
	
	//红点
	
	public int issign;							//主方是否确认优惠券
	public int isearnest;						//定金节点是否可见
	public int iseditchargetype;				//定金节点 支付方式是否可修改
	public int iscreateoreditpay;				//当期账单是否可以创建修改
	public int ordertype;						//当期账单订单类型  1、普通订单 2、巡检转工单 3、设计转售后
	public int isclickaskdes;					//	分配设计师是否可点击
	public int isshowaskdes;					//	分配设计师是否显示
	public int isclickaskkg;					//	分配工长是否可点击
	public int isshowaskkg;						//	分配工长是否显示
	public int iscantaskorder;					//	工单任务是否可点击
	public int iseditpayamount;					//	金额是否可修改	
	public int earnestiseditpayamount;			//	早期定金节点 金额是否可修改

	/**
	 * The staff blocks below share one shape and differ only by their prefix: gj, zc, jl, gz and
	 * des. Each block has a real name, an id, a name, a team id, a team name and a function name.
	 */
	public String gjrealname;					//巡检人员
	public int gjsoufunid;
	public String gjsoufunname;
	public int gjteamid;
	public String gjteamname;
	public String gjfunctionname;

	public String zcrealname;					//制单人
	public int zcsoufunid;
	public String zcsoufunname;
	public int zcteamid;
	public String zcteamname;
	public String zcfunctionname;

	public String jlrealname;					//监理人员
	public int jlsoufunid;
	public String jlsoufunname;
	public int jlteamid;
	public String jlteamname;
	public String jlfunctionname;

	public String gzrealname;					//工长
	public int gzsoufunid;
	public String gzsoufunname;
	public int gzteamid;
	public String gzteamname;
	public String gzfunctionname;

	public String desrealname;					//设计师
	public int dessoufunid;
	public String dessoufunname;
	public int desteamid;
	public String desteamname;
	public String desfunctionname;
	
	public String UnSighInSendMessageTex;
	public String UnloadMes; //提示信息
	public String askdelerrormsg; //设计师未接单时的提示
	public String askkgerrormsg; //工长未接单时的提示
	public int Isload; //工长是否主动接单	0为未接单，1为已接单
	public String SatisfiedPercent; //满意百分比
	public String UnLoadSendMessageTex; //未接单状态提示信息
	public int FlowersCount; //鲜花总数量
	public int EggCount; //鸡蛋总数量

	public String FollowID;
	
	//出错信息
	public String errormessage;
	/**
	 * issuccess is an int here, while several sibling response beans hold the same flag as a
	 * String, so comparisons must match the type.
	 */
	public int issuccess;
			
}
