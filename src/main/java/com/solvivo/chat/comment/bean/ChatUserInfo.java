/*
 * Response wrapping a success flag, error text and one ChatUser in Data; toString nests the
 * contact's own toString output.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

public class ChatUserInfo  implements Serializable{


	// 是否成功
	public String IsSuccess;

	// 错误信息
	public String ErrMsg;

	// 联系人信息
	private ChatUser Data;


	public ChatUser getData() {
		return Data;
	}

	public void setData(ChatUser data) {
		this.Data = data;
	}

	@Override
	public String toString() {
		return "ChatUserInfo [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg
				+ ", Data=" + Data + "]";
	}

	private static final long serialVersionUID = 1L;
}
