/*
 * Serializable record of 41 String fields covering owner, house, style, staff and date details,
 * plus one nested OrderFollowUp; toString prints them all, the nested object through its own
 * toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/***
 * 联系人实体类
 */
public class ClientDetailEntity implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
	 * removing a field makes older serialized copies unreadable.
	 */
	public String issuccess;// =true
	public String errormessage;// =正常获取数据
	public String ownersoufunid;
	public String ownername;
	public String ownerphone;
	public String estatename;
	public String estateid;
	/**
	 * Several values come as a code plus a display name, such as housestatus with housestatusname
	 * and houseuse with houseusename; set both together so they agree.
	 */
	public String housestatus;// =1
	public String housestatusname;// =新房
	/**
	 * area, room and the money fields are text, so parse them before arithmetic:
	 * Integer.parseInt("2") gives 2, while "" or null throws NumberFormatException.
	 */
	public String area;// =100
	public String room;// =2
	public String roomname;// =2厅2室
	public String orderstatename;// =跟进中
	public String houseuse;// =houseuse
	public String houseusename;// =住宅
	public String dpname;// =有管家
	public String dpid;// =haveformap
	public String stylename;
	public String styleid;
	public String cursumamount;// =1
	public String planstartbuilddate;
	public String kaigongdate;
	public String userrank;// =bjbygj
	public String userrankname;// =五个小房
	public String userpremoney;// =1
	public String designername;
	public String designersoufunid;
	public String gzname;
	public String gzsoufunid;
	public String deliverytime;
	public String remark;
	public String estateremark;
	public String jfdatedduitstate;
	public String jfdateisedit;
	public String preferencestyle;
	public String preferencestylename;
	public String sex;
	public String roomno;
	public String agestar;
	public String personnum;
	public String isqianyue;
	/**
	 * When this object is serialized, a non-null orderfollowup is serialized too, which throws
	 * NotSerializableException unless OrderFollowUp implements Serializable; toString prints
	 * "null" while it is unset.
	 */
	public OrderFollowUp orderfollowup;

	@Override
	public String toString() {
		return "ClientDetailEntity [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", ownersoufunid=" + ownersoufunid
				+ ", ownername=" + ownername + ", ownerphone=" + ownerphone
				+ ", estatename=" + estatename + ", estateid=" + estateid
				+ ", housestatus=" + housestatus + ", housestatusname="
				+ housestatusname + ", area=" + area + ", room=" + room
				+ ", roomname=" + roomname + ", orderstatename="
				+ orderstatename + ", houseuse=" + houseuse + ", houseusename="
				+ houseusename + ", dpname=" + dpname + ", dpid=" + dpid
				+ ", stylename=" + stylename + ", styleid=" + styleid
				+ ", cursumamount=" + cursumamount + ", planstartbuilddate="
				+ planstartbuilddate + ", kaigongdate=" + kaigongdate
				+ ", userrank=" + userrank + ", userrankname=" + userrankname
				+ ", userpremoney=" + userpremoney + ", designername="
				+ designername + ", designersoufunid=" + designersoufunid
				+ ", gzname=" + gzname + ", gzsoufunid=" + gzsoufunid
				+ ", deliverytime=" + deliverytime + ", remark=" + remark
				+ ", estateremark=" + estateremark + ", jfdatedduitstate="
				+ jfdatedduitstate + ", jfdateisedit=" + jfdateisedit
				+ ", preferencestyle=" + preferencestyle
				+ ", preferencestylename=" + preferencestylename + ", sex="
				+ sex + ", roomno=" + roomno + ", agestar=" + agestar
				+ ", personnum=" + personnum + ", isqianyue=" + isqianyue
				+ ", orderfollowup=" + orderfollowup + "]";
	}

}
