package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable profile of an administrative user, holding identity, role, company, contact and
 * last-login fields as public Strings. toString lists every field in declaration order.
 */
public class AdminUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id, soufunid and roleid are Strings, so numeric comparison needs parsing first, and a
	 * missing value stays null.
	 */
	public String id;
	public String username;
	public String truename;
	public String soufunid;
	public String soufunname;
	public String cityname;
	public String roleid;
	public String rolename;
	public String usertyp;
	public String companyid;
	public String companyname;
	public String logourl;
	public String email;
	public String mobile;
	public String lastlogintime;
	public String contactuser;
	public String contactphone;
	public String industrydate;
	public String introduction;
	/**
	 * The status fields share the object with the profile, so one instance carries both the user
	 * data and whether the request that filled it succeeded.
	 */
	public String issuccess;
	public String errormessage;
	public String count;
	@Override
	public String toString() {
		return "AdminUserInfo [id=" + id + ", username=" + username
				+ ", truename=" + truename + ", soufunid=" + soufunid
				+ ", soufunname=" + soufunname + ", cityname=" + cityname
				+ ", roleid=" + roleid + ", rolename=" + rolename
				+ ", usertyp=" + usertyp + ", companyid=" + companyid
				+ ", companyname=" + companyname + ", logourl=" + logourl
				+ ", email=" + email + ", mobile=" + mobile
				+ ", lastlogintime=" + lastlogintime + ", contactuser="
				+ contactuser + ", contactphone=" + contactphone
				+ ", industrydate=" + industrydate + ", introduction="
				+ introduction + ", issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + "]";
	}
	

}
