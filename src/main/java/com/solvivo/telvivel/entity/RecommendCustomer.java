/*
 * Holds one recommended customer: identity, wanted project, price range, layout and area, visit
 * count, and the send and button state of the recommendation. The all-argument constructor fills
 * only those columns. Fields such as isonline, rank, os, version, newcode and myusername stay null
 * unless set directly.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;

public class RecommendCustomer implements Serializable {
	// autoid,IMEI,ROOM,ProjName,PriceMin,PriceMax,HouseType,District,Comarea,
	// Purpose,VisitCount,
	// UserName,IsSend,[From],RecommentTime,MsgState,BtnState,myid
	public RecommendCustomer(){
		
	}
	
	/**
	 * Parameter names do not all match the fields: id goes to autoid, isSend to issended,
	 * intention to from, and comaera to comarea.
	 */
	public RecommendCustomer(String id, String imei, String room,
			String projname, String pricemin, String pricemax,
			String houseType, String district, String comaera, String purpose,
			String visitCount, String userName, String isSend, String intention,
			String recommentTime, String msgState, String btnState, String myid) {
		this.autoid = id;
		this.imei = imei;
		this.room = room;
		this.projname = projname;
		this.pricemin = pricemin;
		this.pricemax = pricemax;
		this.housetype = houseType;
		this.district = district;
		this.comarea = comaera;
		this.purpose = purpose;
		this.visitcount = visitCount;
		this.username = userName;
		this.issended = isSend;
		this.from = intention;
		this.recommenttime = recommentTime;
		this.msgstate = msgState;
		this.btnState = btnState;
		this.myid = myid;
	}
	private static final long serialVersionUID = 1L;
	public String autoid;// 自动编号
	public String imei;
	public String room;// 推荐按钮标识号
	public String isonline;// 是否在线
	public String photo_avater;// 头像地址
	public String num_nearby;// 50米以内线下用户数
	public String rank;// 排名
	public String num_wap;// wap3天内访问次数
	public String os;// 系统
	public String version;// 版本号
	public String ispushed;// IS_PUSHED
	/**
	 * bulidingarea and buildingarea are separate fields, not aliases of each other.
	 */
	public String bulidingarea;//楼盘区域
	public String buildingarea;//楼盘板块
	public String projname;// 意向楼盘
	public String pricemin;// 最低价格
	public String pricemax;// 最高价格
	public String housetype;// 户型
	public String district;// 意向区域
	public String comarea;// 意向板块
	public String purpose;// 用途
	public String visitcount;// 到访次数
	public String username;// 客户姓名
	public String newcode;// 新房编号
	public String myusername;// 使用推荐按钮的用户名
	public String from; // 客户意向程度，自烈度
	public String recommenttime;//推荐时间，用于记录系统消息发送时间，
	public String msgstate;// 消息状态-是否已经发送系统消息
	public String issended;// 是否已发送推荐意向
	public String btnState;// 推荐按钮状态
	public String myid; // 使用推荐按钮的用户

	@Override
	public String toString() {
		// Labels autoid as id and from as intention. It omits username, issended and every field
		// the constructor does not set.
		return "RecommendCustomer [id=" + autoid + ", imei=" + imei + ", room="
				+ room + ", projname=" + projname + ", pricemin=" + pricemin
				+ ", pricemax=" + pricemax + ", houseType=" + housetype
				+ ", district=" + district + ", comaera=" + comarea
				+ ", purpose=" + purpose + ", visitcount=" + visitcount
				+ ", intention=" + from + ", recommentTime=" + recommenttime
				+ ", msgState=" + msgstate + ",btnstate=" + btnState
				+ ",myid=" + myid + "]";
	}
}
