/*
 * Carries call and text-message data for one request (a call count, a number to call, a
 * send-message flag and number, a status code and an error text), each field read and written
 * through plain accessors.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.utils.StringUtils;

import java.io.Serializable;

/**
 * 
 * 包含打电话或者发短信的相关信息实体类
 * 
 */
public class CallAndMsgInfo implements Serializable {
	/** 拨打电话次数**/
	private int CallCount;
	/** 可使用的要打电话的号码**/
	private String CallMobile;
	/** 是否可以发短信**/
	private int IsSendMsg;
	/** 错误信息**/
	private String Message;
	/** 可以发短信的号码**/
	private String SendMsgMobile;
	/** 状态**/
	private int Status;

	/** 错误信息为空时返回默认的失败提示 */
	public String getMessage() {
		// When StringUtils.isNullOrEmpty(Message) is true, the fixed failure prompt is returned
		// instead of the stored value, for example after setMessage("") or when no message was
		// ever set.
		if(!StringUtils.isNullOrEmpty(Message)){
			return Message;
		}else{
			return "请求失败";
		}
	}

	public void setMessage(String message) {
		Message = message;
	}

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

}
