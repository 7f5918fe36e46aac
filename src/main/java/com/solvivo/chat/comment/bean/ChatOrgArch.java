/*
 * Wraps a response made of a string success flag and error text, plus a list of ChatOrgArchInfo
 * entries reached through getData and setData.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;
import java.util.List;

public class ChatOrgArch implements Serializable{

	// 是否成功
	public String IsSuccess;
	
	// 错误信息
	public String ErrMsg;
	
	// 组织架构信息
	private List<ChatOrgArchInfo> Data; 

	public List<ChatOrgArchInfo> getData() {
		return Data;
	}

	public void setData(List<ChatOrgArchInfo> data) {
		this.Data = data;
	}

	@Override
	public String toString() {
		return "OrgArch [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg
				+ ", Data=" + Data + "]";
	}

	private static final long serialVersionUID = 1L;

}
