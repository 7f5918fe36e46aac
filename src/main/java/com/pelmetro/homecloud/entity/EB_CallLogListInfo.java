/*
 * Call log row of seven public string fields, each with a getter and setter that read or write the
 * field directly. toString prints all seven, each wrapped in single quotes, so a null value
 * appears as 'null' and an empty one as ''.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class EB_CallLogListInfo implements Serializable {

    public String CallID;
    public String CallLen;
    public String CallStartTime;
    public String CallEndTime;
    public String CallResult;
    public String CallType;
    public String CallRecord;

    public String getCallID() {
        return CallID;
    }

    /**
     * The parameter name differs from the upper-case field only in case, so the bare name CallID
     * refers to the field, not the parameter.
     */
    public void setCallID(String callID) {
        CallID = callID;
    }

    public String getCallLen() {
        return CallLen;
    }

    public void setCallLen(String callLen) {
        CallLen = callLen;
    }

    public String getCallStartTime() {
        return CallStartTime;
    }

    public void setCallStartTime(String callStartTime) {
        CallStartTime = callStartTime;
    }

    public String getCallEndTime() {
        return CallEndTime;
    }

    public void setCallEndTime(String callEndTime) {
        CallEndTime = callEndTime;
    }

    public String getCallResult() {
        return CallResult;
    }

    public void setCallResult(String callResult) {
        CallResult = callResult;
    }

    public String getCallType() {
        return CallType;
    }

    public void setCallType(String callType) {
        CallType = callType;
    }

    public String getCallRecord() {
        return CallRecord;
    }

    public void setCallRecord(String callRecord) {
        CallRecord = callRecord;
    }

    @Override
    public String toString() {
        // Output follows declaration order; for example, with CallID 7, CallLen 30 and the rest
        // null, it starts EB_CallLogListInfo{CallID='7', CallLen='30', CallStartTime='null'.
        return "EB_CallLogListInfo{" +
                "CallID='" + CallID + '\'' +
                ", CallLen='" + CallLen + '\'' +
                ", CallStartTime='" + CallStartTime + '\'' +
                ", CallEndTime='" + CallEndTime + '\'' +
                ", CallResult='" + CallResult + '\'' +
                ", CallType='" + CallType + '\'' +
                ", CallRecord='" + CallRecord + '\'' +
                '}';
    }
}
