/*
 * Holds a signed-in user's account and session data as public fields filled from login replies. It
 * is Serializable, so an instance can be written and read back as one object. Parallel field
 * groups prefixed ebs_, oa_ and is4s_ each keep their own type, logo, city name and real name
 * beside the plain ones. Status values are strings, while companyid and knowcurrent are ints.
 * Nothing here checks the values, and getAgentid and toString are the only behaviour.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * Fixed stream version: serialized instances stay readable while it is unchanged, and changing
	 * it makes older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -2875637482826888812L;
	public String issuccess;
	public String errormessage;
	/** The old login reply's error text. */
	public String errormsg;
	public String soufunid;
	public String soufunname;
	public String realname;
	public String usersfut_cookie;
	public String cityname;
	public String area;
	public String email;
	public String solvivo_logo;
	public String soufunmobile;
	public String companyname;
	public int companyid;
	public String refresh;
	public String lastRefresh;
	public String ebs_type;
	public String usertype;
	public String ebs_logo;
	public String ebs_cityname;
	public String oa_type;
	public String oa_logo;
	public String oa_cityname;
	public String oa_realname;
	public String oa_rolename;
	public String rolename;
	public String ebs_realname;
	public String twocode;
	public String is4s_type;
	public String is4s_logo;
	public String is4s_realname;
	public String is4s_cityname;
	public String is4srolename;
	public String ispointservice;
	public int knowcurrent;
	public String password;
	public String username;
	public String verifycode;
	public String nomd5password;
	public String logo;
	public String agentname;
	public String agentid;
	public String photourl;
	public String mobilecode;
	public String city;
	public String sfut_cookie;
	public String ebstatus;
	public String quyuid;
	/** 6 or 7 by the gj pass state that NotificationService reads from zxbAppDefault. */
	public String type;
	/** The login interface's own outcome ("1" = passed), its message and the ID check state ("2" = verified). */
	public String result;
	public String message;
	public String idcardstatus;
	/** The user's type as CustomerDetailActivity reads it ("0" = plain order details). */
	public String intype;
	/**
	 * New instances start with this false and isSendNotification true; Java deserialization
	 * restores the stored values instead of these defaults.
	 */
	public boolean isSendCase = false;
	public String userid;
	public boolean isSendNotification = true;

	/**
	 * Returns soufunid, not the agentid field, so callers of this getter get the account id
	 * whatever agentid holds.
	 */
	public String getAgentid()
	{
		return soufunid;
	}
	/**
	 * Prints most fields in declaration order but leaves out errormsg, companyid, the oa_ fields,
	 * type, result, message, idcardstatus and intype, so those never show in this output.
	 */
	@Override
	public String toString() {
		return "UserInfo [issuccess=" + issuccess + ", errormessage=" + errormessage + ", soufunid=" + soufunid
				+ ", soufunname=" + soufunname + ", realname=" + realname + ", usersfut_cookie=" + usersfut_cookie
				+ ", cityname=" + cityname + ", area=" + area + ", email=" + email + ", solvivo_logo=" + solvivo_logo
				+ ", soufunmobile=" + soufunmobile + ", companyname=" + companyname + ", refresh=" + refresh
				+ ", lastRefresh=" + lastRefresh + ", ebs_type=" + ebs_type + ", usertype=" + usertype
				+ ", ebs_logo=" + ebs_logo + ", ebs_cityname=" + ebs_cityname + ", rolename=" + rolename
				+ ", ebs_realname=" + ebs_realname + ", twocode=" + twocode + ", is4s_type=" + is4s_type
				+ ", is4s_logo=" + is4s_logo + ", is4s_realname=" + is4s_realname + ", is4s_cityname="
				+ is4s_cityname + ", is4srolename=" + is4srolename + ", ispointservice=" + ispointservice
				+ ", knowcurrent=" + knowcurrent + ", password=" + password + ", username=" + username
				+ ", verifycode=" + verifycode + ", nomd5password=" + nomd5password + ", logo=" + logo + ", agentname="
				+ agentname + ", agentid=" + agentid + ", photourl=" + photourl + ", mobilecode=" + mobilecode
				+ ", city=" + city + ", sfut_cookie=" + sfut_cookie + ", ebstatus=" + ebstatus + ", quyuid=" + quyuid
				+ ", isSendCase=" + isSendCase + ", userid=" + userid + ", isSendNotification=" + isSendNotification
				+ "]";
	}
}
