/*
 * Holds one recommended customer record as strings: project and room, a price range, house type,
 * district and commercial area, purchase purpose, visit count, intention, message and dispatch
 * states, plus device and member fields. The eighteen-argument constructor fills only the core
 * fields and leaves the others, such as bizname, rank, newcode and ispushed, null. The no-argument
 * constructor leaves every field null.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

// 客户源实体类
public class RecommendCustomer implements Serializable {

	private static final long serialVersionUID = 1L;

	public String autoid;// 主键，增长型，唯一
	public String imei;// imei
	public String room;// 栋座号
	public String projname;// 项目名称
	public String pricemin;// 总价下限
	public String pricemax;// 总价上限
	public String housetype;// 户型1——室
	public String district;// 区域1——区
	public String comarea;// 区域2——商圈
	public String purpose;// 客户购买用途
	public String visitcount;// 带看次数
	public String username;// 客户姓名
	public String from;// 意向度(FromCode)
	public String recommenttime;// 推荐时间
	public String msgstate;// 短信状态（0：未发送；1：发送中；2：发送完成）
	public String btnState;// 长按是否显示多选，0隐藏，1显示
	public String myid;// 记录会员关系MyID,方便正确获取登录名
	public String issended;// 是否已为派单，0未派1派单中2已派
	public String bizname;
	public String photo_avater;
	public String rank;
	public String os;
	public String version;
	public String myusername;
	public String newcode;
	public String isonline;
	/**
	 * bulidingarea and buildingarea are separate fields, and neither constructor sets either of
	 * them.
	 */
	public String bulidingarea;// 建筑面积
	public String buildingarea;
	public String num_wap;
	public String num_nearby;
	public String ispushed;// 是否已推送过给客户

	/**
	 * The parameters are not in declaration order: issended comes between username and from. Three
	 * parameters also map to differently named fields: id goes to autoid, comaera to comarea, and
	 * btnstate to btnState.
	 */
	public RecommendCustomer(String id, String imei, String room,
			String projname, String pricemin, String pricemax,
			String housetype, String district, String comaera, String purpose,
			String visitcount, String username, String issended,
			String from, String recommenttime, String msgstate,
			String btnstate, String myid) {
		super();
		this.autoid = id;
		this.imei = imei;
		this.room = room;
		this.projname = projname;
		this.pricemin = pricemin;
		this.pricemax = pricemax;
		this.housetype = housetype;
		this.district = district;
		this.comarea = comaera;
		this.purpose = purpose;
		this.visitcount = visitcount;
		this.username = username;
		this.issended = issended;
		this.from = from;
		this.recommenttime = recommenttime;
		this.msgstate = msgstate;
		this.btnState = btnstate;
		this.myid = myid;
	}

	public RecommendCustomer() {
		super();
	}

	@Override
	public String toString() {
		// Leaves out username, issended and every field declared after myid, and prints autoid
		// under the label id and from under the label intention.
		return "RecommendCustomer [id=" + autoid + ", imei=" + imei + ", room="
				+ room + ", projname=" + projname + ", pricemin=" + pricemin
				+ ", pricemax=" + pricemax + ", houseType=" + housetype
				+ ", district=" + district + ", comaera=" + comarea
				+ ", purpose=" + purpose + ", visitcount=" + visitcount
				+ ", intention=" + from + ", recommentTime=" + recommenttime
				+ ", msgState=" + msgstate + ",btnstate=" + btnState + ",myid="
				+ myid + "]";
	}
}
