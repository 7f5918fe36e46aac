package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天下云客户的一条通话记录
 */
public class TXY_CallLogListInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String CallType;
	public String CallLen;
	public String CallResultStr;
	public String CallStartTime;
	public String CallRecord;

	public String getCallType() {
		return CallType;
	}

	public void setCallType(String CallType) {
		this.CallType = CallType;
	}

	public String getCallLen() {
		return CallLen;
	}

	public void setCallLen(String CallLen) {
		this.CallLen = CallLen;
	}

	public String getCallResultStr() {
		return CallResultStr;
	}

	public void setCallResultStr(String CallResultStr) {
		this.CallResultStr = CallResultStr;
	}

	public String getCallStartTime() {
		return CallStartTime;
	}

	public void setCallStartTime(String CallStartTime) {
		this.CallStartTime = CallStartTime;
	}

	public String getCallRecord() {
		return CallRecord;
	}

	public void setCallRecord(String CallRecord) {
		this.CallRecord = CallRecord;
	}

}
