/*
 * Plain holder for a request's status, message and call count; no setter checks or limits its
 * value.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.utils.StringUtils;

public class NetResult {
	private int Status;// 接口返回值
	private String Message;// 操作提示信息
	private int CallCount;// 执行操作的次数

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	/**
	 * When StringUtils.isNullOrEmpty flags Message, callers get the fixed failure text, so an
	 * unset message reads as a failure.
	 */
	public String getMessage() {
		// 无提示信息时返回默认的失败提示
		return !StringUtils.isNullOrEmpty(Message) ? Message : "请求失败";
	}

	public void setMessage(String message) {
		Message = message;
	}

	public int getCallCount() {
		return CallCount;
	}

	public void setCallCount(int callCount) {
		CallCount = callCount;
	}

}
