/*
 * Serializable order record holding owner, house, amount, designer, construction and follow-up
 * fields, every one a public String, so values such as "1000.00", "true" or "" are kept exactly as
 * given. Callers must parse amounts and flags themselves, and toString prints every field for
 * logging.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class ButlerOderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * orderstate carries display text, going by its sample, while the sample for orderstateid is
	 * the number 1.
	 */
	public String orderstate;//已报名
	public String orderid;
	public String yzsoufunid;
	public String yzsoufunname;
	public String ownername;
	public String ownerrank;// "一个小房"
	public String ownermobile;// ""
	public String estatename;
	public String estateid;// ""
	public String housestatus;// "二手房"
	public String housestatusname;// ""
	/**
	 * area and the amounts below are decimal text, so parse them with new BigDecimal or
	 * Double.parseDouble before any arithmetic, and check for "" first, since both throw
	 * NumberFormatException on it.
	 */
	public String area;// "100.23"
	public String originsumamount;// "400001"
	public String room;// ""
	public String hall;// ""
	public String toilet;// ""
	public String roomname;// "一居"
	/**
	 * Adding amounts as text concatenates them: "1000.00" + "1000.00" gives "1000.001000.00", so
	 * convert to numbers first.
	 */
	public String orderamount;// "1000.00"
	public String earnestamount;// "1000.00"
	public String designeramout;// "0.00"
	public String designeryouhui;// "0.00"
	public String shigongamout;// "0.00"
	public String shigongyouhui;// "0.00"
	public String zhucaiamount;// "0.00"
	public String zhucaiyouhui;// "0.00"
	public String youhuiamount;// "0.00"
	public String designerrealname;// ""
	public String designersoufunid;
	public String designerstate;// ""
	public String designerstatename;// "等待选择服务"
	/**
	 * The iseditxxx fields hold "true" or "false" as text; Boolean.parseBoolean maps "true" in any
	 * case to true, and anything else, empty or null included, to false.
	 */
	public String iseditdesigneryouhuiamount;// true
	public String iseditdesigner;// true
	public String designerphone;// ""
	public String gzrealname;// ""
	public String gzsoufunid;
	public String shigongstate;// ""
	public String shigongstatename;// "等待选择服务"
	public String iseditshigongyouhuiamount;// true
	public String iseditgongzhang;//true
	public String gzphone;// ""
	public String zhucaistate;// false
	public String zhucaistatename;// "等待选择服务"
	public String iseditzhucaiyouhuiamount;// true
	public String btntext;// ""
	public String houseuse;// ""
	public String houseusename;// ""
	public String prezxdata;// ""
	public String ownerrankname;// ""
	public String zxstylename;// ""
	public String genjinname;
	public String userarea;// "60-100㎡"
	public String zxbudget;// "10-15万"
	/**
	 * orderstateid, sendalert and genjinstage hold numbers as text: Integer.parseInt("1") gives 1,
	 * while "" or null throws NumberFormatException.
	 */
	public String orderstateid;// 1
	public String sendalert;// 0
	public String genjinstage;// 1
	public String genjinstagename;// "跟进到店"
	public String iscangenjin;// true

	/**
	 * Fields print in an order of their own, not in declaration order: housestatus and
	 * housestatusname come after btntext.
	 */
	@Override
	public String toString() {
		return "ButlerOderInfo [orderstate=" + orderstate + ", orderid="
				+ orderid + ", yzsoufunid=" + yzsoufunid + ", yzsoufunname="
				+ yzsoufunname + ", ownername=" + ownername + ", ownerrank="
				+ ownerrank + ", ownermobile=" + ownermobile + ", estatename="
				+ estatename + ", estateid=" + estateid + ", area=" + area
				+ ", originsumamount=" + originsumamount + ", room=" + room
				+ ", hall=" + hall + ", toilet=" + toilet + ", roomname="
				+ roomname + ", orderamount=" + orderamount
				+ ", earnestamount=" + earnestamount + ", designeramout="
				+ designeramout + ", designeryouhui=" + designeryouhui
				+ ", shigongamout=" + shigongamout + ", shigongyouhui="
				+ shigongyouhui + ", zhucaiamount=" + zhucaiamount
				+ ", zhucaiyouhui=" + zhucaiyouhui + ", youhuiamount="
				+ youhuiamount + ", designerrealname=" + designerrealname
				+ ", designersoufunid=" + designersoufunid
				+ ", designerstate=" + designerstate
				+ ", designerstatename=" + designerstatename
				+ ", iseditdesigneryouhuiamount=" + iseditdesigneryouhuiamount
				+ ", iseditdesigner=" + iseditdesigner + ", designerphone="
				+ designerphone + ", gzrealname=" + gzrealname + ", gzsoufunid="
				+ gzsoufunid + ", shigongstate=" + shigongstate
				+ ", shigongstatename=" + shigongstatename
				+ ", iseditshigongyouhuiamount=" + iseditshigongyouhuiamount
				+ ", iseditgongzhang=" + iseditgongzhang + ", gzphone="
				+ gzphone + ", zhucaistate=" + zhucaistate
				+ ", zhucaistatename=" + zhucaistatename
				+ ", iseditzhucaiyouhuiamount=" + iseditzhucaiyouhuiamount
				+ ", btntext=" + btntext + ", housestatus=" + housestatus
				+ ", housestatusname=" + housestatusname + ", houseuse="
				+ houseuse + ", houseusename=" + houseusename + ", prezxdata="
				+ prezxdata + ", ownerrankname=" + ownerrankname
				+ ", zxstylename=" + zxstylename + ", genjinname=" + genjinname
				+ ", userarea=" + userarea + ", zxbudget=" + zxbudget
				+ ", orderstateid=" + orderstateid + ", sendalert=" + sendalert
				+ ", genjinstage=" + genjinstage + ", genjinstagename="
				+ genjinstagename + ", iscangenjin=" + iscangenjin + "]";
	}

}
