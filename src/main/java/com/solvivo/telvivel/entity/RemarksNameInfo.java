/*
 * Result of a remark-name request: the command, a return code, a boolean data flag and an error
 * message.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;

public class RemarksNameInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 状态命令
	 */
	public String command;
	/**
	 * 返回码 0 表示成功，反之为失败
	 */
	public int ret_code;
	/**
	 * 返回的信息
	 */
	public boolean data;
	/**
	 * 请求不成功的错误信息
	 */
	public String msg;
	@Override
	public String toString() {
		// Prints all four fields on one line.
		return "RemarksNameInfo:["+"command:"+command+" ret_code:"+ret_code+" data:"+data+" msg:"+msg+"]";
	}
	
}
