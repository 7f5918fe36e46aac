/*
 * Minimal response shape: a string success flag and an error message.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 接口返回数据的格式：IsSuccess 调用结果，ErrMsg 错误信息
 */
public class ChatResult implements Serializable {
	public String IsSuccess;
	public String ErrMsg;
}
