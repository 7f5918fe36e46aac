/*
 * Response with success flag, error text and a list of ChatUser; Data is public and also exposed
 * through a getter and setter.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;
import java.util.List;

public class ChatUsers implements Serializable {

	// 是否成功
	public String IsSuccess;

	// 错误信息
	public String ErrMsg;

	// 联系人信息列表
	public List<ChatUser> Data;

	public List<ChatUser> getData() {
		return Data;
	}

	public void setData(List<ChatUser> data) {
		this.Data = data;
	}

	@Override
	public String toString() {
		return "ChatUsers [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg
				+ ", Data=" + Data + "]";
	}
}
