/*
 * Holds a flat record of user, company, role and organisation values as public fields, most of
 * them strings, each also reachable through a getter and setter pair. Direct field access and the
 * accessors share the same storage. The exceptions are getIs4s_type and getUsertype, which return
 * "-1" in place of an empty value, while a direct field read returns what was stored. toString
 * prints raw field values for logging rather than going through the getters.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.utils.StringUtils;

import java.io.Serializable;

public class UserInfo  implements Serializable {

	/**
	 * Keeping this id fixed lets older serialized copies still load after fields are added: new
	 * fields come back null, or 0 for the int. A renamed field loses its old value.
	 */
	private static final long serialVersionUID = -2875637482826888812L;

	/**
	 * Stored exactly as set. Nothing in this class interprets issuccess or errormessage.
	 */
	public String issuccess;
	
	public String errormessage;
	
	public String soufunid;
	
	public String soufunname;
	
	public String realname;
	
	public String usersfut_cookie;
	
	public String cityname;
	
	public String area;
	
	public String email;
	
	public String solvivo_logo;
	
	public String soufunmobile;
	
	public String companyid;
	
	public String companyname;
	
	public String refresh;
	
	public String lastrefresh;
	
	public String merchantservices;
	
	public String ebs_type;
	
	public String is4s_type;
	
	public String usertype;
	
	public String ebs_logo;
	
	public String ebs_cityname;
	
	public String rolename;
	
	public String ebs_realname;
	
	public String ispointservice;
	
	public String oa_type;
	
	public String oa_rolename;
	
	public String oa_logo;
	
	public String oa_realname;
	
	public String oa_cityname;
	
	/**
	 * This is the only int field, so it defaults to 0 when never set, while every string field
	 * defaults to null.
	 */
	public int knowcurrent;
	
	public String password;
	
	public String signstr;//校验码
	
	public String rootorgid;
	
	public String orgid;
	
	/**
	 * This field and the three company fields below it have no accessors and are left out of
	 * toString, so they can only be reached as public fields.
	 */
	public String companydistrictid;
	
	public String companydistrictname;
	
	public String companycityid;
	
	public String companycityname;
	
	/**
	 * Plain accessor. Every getter here except getIs4s_type and getUsertype returns its field
	 * untouched, null included.
	 */
	public String getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(String issuccess) {
		this.issuccess = issuccess;
	}

	public String getErrormessage() {
		return errormessage;
	}

	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

	public String getSoufunid() {
		return soufunid;
	}

	public void setSoufunid(String soufunid) {
		this.soufunid = soufunid;
	}

	public String getSoufunname() {
		return soufunname;
	}

	public void setSoufunname(String soufunname) {
		this.soufunname = soufunname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUsersfut_cookie() {
		return usersfut_cookie;
	}

	public void setUsersfut_cookie(String usersfut_cookie) {
		this.usersfut_cookie = usersfut_cookie;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSolvivo_logo() {
		return solvivo_logo;
	}

	public void setSolvivo_logo(String solvivo_logo) {
		this.solvivo_logo = solvivo_logo;
	}

	public String getSoufunmobile() {
		return soufunmobile;
	}

	public void setSoufunmobile(String soufunmobile) {
		this.soufunmobile = soufunmobile;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getRefresh() {
		return refresh;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}

	public String getLastrefresh() {
		return lastrefresh;
	}

	public void setLastrefresh(String lastrefresh) {
		this.lastrefresh = lastrefresh;
	}

    public String getMerchantservices() {
		return merchantservices;
	}

	public void setMerchantservices(String merchantservices) {
		this.merchantservices = merchantservices;
	}

	public String getEbs_type() {
		return ebs_type;
	}

	public void setEbs_type(String ebs_type) {
		this.ebs_type = ebs_type;
	}

	/**
	 * Emptiness is decided by StringUtils.isEmpty. For example, a stored "" reads back as "-1",
	 * while a stored "0" is returned as is. The field itself keeps its stored value.
	 */
	public String getIs4s_type() {
		// 未设置时默认给-1
		if (StringUtils.isEmpty(is4s_type)) {
			return "-1";
		} else {
			return is4s_type;
		}
	}

	public void setIs4s_type(String is4s_type) {
		this.is4s_type = is4s_type;
	}

	/**
	 * Same fallback as getIs4s_type: an empty usertype reads as "-1". Callers comparing against
	 * "-1" therefore cannot tell an empty value from an explicit "-1".
	 */
	public String getUsertype() {
		if (StringUtils.isEmpty(usertype)) {
			return "-1";
		} else {
			return usertype;
		}
	}

	/**
	 * Stores the value unchanged, so setting "" here makes getUsertype return "-1".
	 */
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getEbs_logo() {
		return ebs_logo;
	}

	public void setEbs_logo(String ebs_logo) {
		this.ebs_logo = ebs_logo;
	}

	public String getEbs_cityname() {
		return ebs_cityname;
	}

	public void setEbs_cityname(String ebs_cityname) {
		this.ebs_cityname = ebs_cityname;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getEbs_realname() {
		return ebs_realname;
	}

	public void setEbs_realname(String ebs_realname) {
		this.ebs_realname = ebs_realname;
	}

	public String getIspointservice() {
		return ispointservice;
	}

	public void setIspointservice(String ispointservice) {
		this.ispointservice = ispointservice;
	}

	public String getOa_type() {
		return oa_type;
	}

	public void setOa_type(String oa_type) {
		this.oa_type = oa_type;
	}

	public String getOa_rolename() {
		return oa_rolename;
	}

	public void setOa_rolename(String oa_rolename) {
		this.oa_rolename = oa_rolename;
	}

	public String getOa_logo() {
		return oa_logo;
	}

	public void setOa_logo(String oa_logo) {
		this.oa_logo = oa_logo;
	}

	public String getOa_realname() {
		return oa_realname;
	}

	public void setOa_realname(String oa_realname) {
		this.oa_realname = oa_realname;
	}

	public String getOa_cityname() {
		return oa_cityname;
	}

	public void setOa_cityname(String oa_cityname) {
		this.oa_cityname = oa_cityname;
	}

	public int getKnowcurrent() {
		return knowcurrent;
	}

	public void setKnowcurrent(int knowcurrent) {
		this.knowcurrent = knowcurrent;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSignstr() {
		return signstr;
	}

	public void setSignstr(String signstr) {
		this.signstr = signstr;
	}

	public String getRootorgid() {
		return rootorgid;
	}

	public void setRootorgid(String rootorgid) {
		this.rootorgid = rootorgid;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

    /**
     * Concatenates raw fields, not getter results. An empty is4s_type or usertype therefore prints
     * as stored, not as "-1". knowcurrent prints unquoted because it is an int.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "issuccess='" + issuccess + '\'' +
                ", errormessage='" + errormessage + '\'' +
                ", soufunid='" + soufunid + '\'' +
                ", soufunname='" + soufunname + '\'' +
                ", realname='" + realname + '\'' +
                ", usersfut_cookie='" + usersfut_cookie + '\'' +
                ", cityname='" + cityname + '\'' +
                ", area='" + area + '\'' +
                ", email='" + email + '\'' +
                ", solvivo_logo='" + solvivo_logo + '\'' +
                ", soufunmobile='" + soufunmobile + '\'' +
                ", companyid='" + companyid + '\'' +
                ", companyname='" + companyname + '\'' +
                ", refresh='" + refresh + '\'' +
                ", lastrefresh='" + lastrefresh + '\'' +
                ", merchantservices='" + merchantservices + '\'' +
                ", ebs_type='" + ebs_type + '\'' +
                ", is4s_type='" + is4s_type + '\'' +
                ", usertype='" + usertype + '\'' +
                ", ebs_logo='" + ebs_logo + '\'' +
                ", ebs_cityname='" + ebs_cityname + '\'' +
                ", rolename='" + rolename + '\'' +
                ", ebs_realname='" + ebs_realname + '\'' +
                ", ispointservice='" + ispointservice + '\'' +
                ", oa_type='" + oa_type + '\'' +
                ", oa_rolename='" + oa_rolename + '\'' +
                ", oa_logo='" + oa_logo + '\'' +
                ", oa_realname='" + oa_realname + '\'' +
                ", oa_cityname='" + oa_cityname + '\'' +
                ", knowcurrent=" + knowcurrent +
                ", password='" + password + '\'' +
                ", signstr='" + signstr + '\'' +
                ", rootorgid='" + rootorgid + '\'' +
                ", orgid='" + orgid + '\'' +
                '}';
    }
}
