/*
 * Flat serializable record of one customer's order details. It holds participants, estate, dates,
 * paid and unpaid amounts, discount figures, the current payment step and edit or permission
 * flags, all as public Strings. Amounts arrive as text, so any sum or comparison needs parsing
 * first. toString prints nearly every field, but not posnum.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 股东用户详情
 * 
 * 
 */
public class GjUserDetail implements Serializable {

	/**
	 * Fixed serialVersionUID. Changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Flag-like fields such as iscaneditcurpay, iscanaddpay, iseditshigong, ispayfirst and
	 * islastpay hold text, not booleans. Callers compare string values. Names such as unpayamont
	 * and shigongamout are used exactly as spelled.
	 */
	public String issuccess, errormessage, userlogo, ownername, ownersoufunid, ownerphone,
			designerrealname, designerSoufunid, gzrealname, gzsoufunid,
			jlrealname, jlid, estatename, estateid, zxdate, jiaofangdate,
			orderid, isintentuser, orderstatename, orderamount, paidamount,
			unpayamont, unpayshigongamount, unpayzhucaiamount,
			designeramount, shigongamout, zhucaiamount, shigongstage,
			curpaynotename, curpayamount, iscaneditcurpay, iscanaddpay,
			curpayid, curpaytype, curshigongtype, curpaystatename,
			curpaytypename, curpayname, curpaywenan, curpaycreatetime,
			shejiyouhui, shigongyouhui, zhucaiyouhui, iseidtdesigneramount,
			iseditshigong, iseditzhucai, dpid, dpname, unpaydesigneramount,zxstylename,ebsstyleId,originarea,ispayfirst,islastpay,addamount,jfdatedduitstate,jfdateisedit,issendconfirm,curchargetype,curchargetypename,curpayno,ordercontractamount;
	public String usertype;// 客户类型 usertype 0 为车位 1为现金 2为外地客户
	/**
	 * Declared apart from the main list, but toString still prints these four fields.
	 */
	public String earnesttype,earnestmoney,earnestdes,quotetypename;
	/**
	 * toString leaves this field out, so log output never shows it.
	 */
	public String posnum;//入住车位信息
	@Override
	public String toString() {
		// Builds one long string by concatenation. Null fields appear as null rather than being
		// skipped.
		return "GjUserDetail [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", userlogo=" + userlogo + ", ownername="
				+ ownername + ", ownersoufunid=" + ownersoufunid
				+ ", ownerphone=" + ownerphone + ", designerrealname="
				+ designerrealname + ", designerSoufunid=" + designerSoufunid
				+ ", gzrealname=" + gzrealname + ", gzsoufunid=" + gzsoufunid
				+ ", jlrealname=" + jlrealname + ", jlid=" + jlid
				+ ", estatename=" + estatename + ", estateid=" + estateid
				+ ", zxdate=" + zxdate + ", jiaofangdate=" + jiaofangdate
				+ ", orderid=" + orderid + ", isintentuser=" + isintentuser
				+ ", orderstatename=" + orderstatename + ", orderamount="
				+ orderamount + ", paidamount=" + paidamount + ", unpayamont="
				+ unpayamont + ", unpayshigongamount=" + unpayshigongamount
				+ ", unpayzhucaiamount=" + unpayzhucaiamount
				+ ", designeramount=" + designeramount + ", shigongamout="
				+ shigongamout + ", zhucaiamount=" + zhucaiamount
				+ ", shigongstage=" + shigongstage + ", curpaynotename="
				+ curpaynotename + ", curpayamount=" + curpayamount
				+ ", iscaneditcurpay=" + iscaneditcurpay + ", iscanaddpay="
				+ iscanaddpay + ", curpayid=" + curpayid + ", curpaytype="
				+ curpaytype + ", curshigongtype=" + curshigongtype
				+ ", curpaystatename=" + curpaystatename + ", curpaytypename="
				+ curpaytypename + ", curpayname=" + curpayname
				+ ", curpaywenan=" + curpaywenan + ", curpaycreatetime="
				+ curpaycreatetime + ", shejiyouhui=" + shejiyouhui
				+ ", shigongyouhui=" + shigongyouhui + ", zhucaiyouhui="
				+ zhucaiyouhui + ", iseidtdesigneramount="
				+ iseidtdesigneramount + ", iseditshigong=" + iseditshigong
				+ ", iseditzhucai=" + iseditzhucai + ", dpid=" + dpid
				+ ", dpname=" + dpname + ", unpaydesigneramount="
				+ unpaydesigneramount + ", zxstylename=" + zxstylename
				+ ", ebsstyleId=" + ebsstyleId + ", originarea=" + originarea
				+ ", ispayfirst=" + ispayfirst + ", islastpay=" + islastpay
				+ ", addamount=" + addamount + ", jfdatedduitstate="
				+ jfdatedduitstate + ", jfdateisedit=" + jfdateisedit
				+ ", issendconfirm=" + issendconfirm + ", curchargetype="
				+ curchargetype + ", curchargetypename=" + curchargetypename
				+ ", curpayno=" + curpayno + ", ordercontractamount="
				+ ordercontractamount + ", usertype=" + usertype
				+ ", earnesttype=" + earnesttype + ", earnestmoney="
				+ earnestmoney + ", earnestdes=" + earnestdes
				+ ", quotetypename=" + quotetypename + "]";
	}

}
