/*
 * Login response with a result code and message, user, boss and role ids and names, location,
 * limit fields, avatar link, device id and phone, all as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

 public class LoginBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ResultCode;
	public String ResultMsg;
	public String UserId;
	public String UserType;
	public String BossId;
	public String BossName;
	public String RoleId;
	public String RoleName;
	public String ResRoleId;
	public String City;
	public String Province;
	public String SiteLimit;
	public String ChildLimit;
	public String ImgUrl;//url头像地址
	public String IMEI;
	public String userName;
	public String Phone;
	public String message;  //服务器返回的提示

}
