/*
 * Holds a call or message outcome: status, send flag, call count, phone numbers and a message, all
 * private behind getters and setters.
 */
package com.pelmetro.homecloud.entity;

import com.pelmetro.homecloud.utils.StringUtils;

import java.io.Serializable;

/***
 * 
 * 拨打电话/发送短信Info
 * 
 */
public class CallAndMsgInfo implements Serializable{

	private int Status;
	private int IsSendMsg;
	private int CallCount;
	private String SendMsgMobile;
	private String CallMobile;
	private String Message;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getIsSendMsg() {
		return IsSendMsg;
	}

	public void setIsSendMsg(int isSendMsg) {
		IsSendMsg = isSendMsg;
	}

	public int getCallCount() {
		return CallCount;
	}

	public void setCallCount(int callCount) {
		CallCount = callCount;
	}

	public String getSendMsgMobile() {
		return SendMsgMobile;
	}

	public void setSendMsgMobile(String sendMsgMobile) {
		SendMsgMobile = sendMsgMobile;
	}

	public String getCallMobile() {
		return CallMobile;
	}

	public void setCallMobile(String callMobile) {
		CallMobile = callMobile;
	}

	/**
	 * Returns the fixed failure text instead of Message when StringUtils.isNullOrEmpty reports it
	 * null or empty, so the stored value and the returned one can differ.
	 */
	public String getMessage() {
		return StringUtils.isNullOrEmpty(Message) ? "请求失败":Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
