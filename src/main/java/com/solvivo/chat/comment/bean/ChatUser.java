/*
 * Contact record whose eight fields are all public strings with no validation; toString prints
 * every one of them, phone number and introduction included, so logging an instance exposes them
 * all.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 
 * 联系人信息
 * 
 */
public class ChatUser implements Serializable {

	// 通信id
	public String SolvivoId;

	// 名称
	public String SolvivoName;

	// 用户头像
	public String LogoUrl;

	// 城市
	public String CityName;

	// 所属部门
	public String OrgName;

	// 手机号
	public String Phone;

	// 真实姓名
	public String TrueName;

	// 个人信息介绍
	public String Introduction;

	@Override
	public String toString() {
		return "ChatUser [SolvivoId=" + SolvivoId + ", SolvivoName=" + SolvivoName
				+ ", LogoUrl=" + LogoUrl + ", CityName=" + CityName
				+ ", OrgName=" + OrgName + ", Phone=" + Phone + ", TrueName="
				+ TrueName + ", Introduction=" + Introduction + "]";
	}

	private static final long serialVersionUID = 1L;
}
