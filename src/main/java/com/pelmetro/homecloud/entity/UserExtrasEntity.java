/*
 * Serializable login-extras response: a result code and message plus passport, cookie, user, role,
 * city, company, department and position details, all public strings set directly with no
 * accessors.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class UserExtrasEntity implements Serializable {
	public String ResultCode;

	public String ResultMsg;

	public String OpenUserID;

	public String OpenUserType;

	public String PassportID;

	public String PassportUserName;

	public String PassportPhone;

	public String PassportAvartar;

	public String SfutCookie;

	public String UserID;

	public String UserName;

	// 角色类型
	public String RoleName;
	// 角色编码
	public String RoleCode;

	public String CityName;

	public String PropDevCompany;

	public String PropDevDepartMent;

	public String PropDevPosition;

	public String RealName;
}
