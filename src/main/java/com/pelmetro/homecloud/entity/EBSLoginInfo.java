/*
 * Serializable login result made up only of public string fields: a success flag, an error
 * message, user and company identity, city and district, and refresh values. No field is checked
 * or derived, so every value reads back exactly as it was set, null included.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class EBSLoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String IsSuccess;
    public String ErrorMessage; //错误信息
    public String Usersfut_cookie;
    public String SolvivoName; //用户姓名
    public String Solvivo_Logo;
    public String UserType;//用户类型
    public String RoleName; //EBS角色
    public String CityName; //城市
    public String Area;     //公司所属区
    public String EBS_logo;
    public String is4S_Type; //类型
    public String CompanyID; //公司ID
    public String CompanyName; //公司名字
    public String RealName; //用户真实姓名
    public String MerchantServices; //商家服务号
    public String Email;    //EBS邮箱
    public String Soufunmobile; //用户手机号
    public String EBS_CityName; //公司城市
    public String EBS_RealName; //EBS真实姓名
    public String EBS_Type; //类型
    public String CompanyCityName;  //公司对应城市
    public String CompanyCityId;    //公司城市ID
    public String CompanyDistrictId;
    public String CompanyDistrictName;
    public String signStr;
	/**
	 * Refresh and lastRefresh are strings, so any time or interval arithmetic needs parsing.
	 */
	public String Refresh;
	public String OrgId;
	public String RootOrgId;
	public String lastRefresh;
	public String soufunid;

}
