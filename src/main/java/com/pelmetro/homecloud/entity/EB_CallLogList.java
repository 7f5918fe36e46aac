/*
 * Call log row of seven public string fields, most with pass-through getters and setters. toString
 * prints five of them: CallID and CallLen unquoted and the other three in single quotes, so a null
 * CallType shows as 'null'.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class EB_CallLogList implements Serializable {

    public String CallID;
    public String CallLen;
    public String CallType;
    public String DTCallStartTime;
    public String CallResult;
    public String CallRecord;
    public String DTCallEndTime;


    public String getCallID() {
        return CallID;
    }

    public void setCallID(String callID) {
        CallID = callID;
    }

    public String getCallLen() {
        return CallLen;
    }

    public void setCallLen(String callLen) {
        CallLen = callLen;
    }

    public String getCallType() {
        return CallType;
    }

    public void setCallType(String callType) {
        CallType = callType;
    }
    /**
     * The getter and setter for CallResult are split around getDTCallStartTime, but each touches
     * only its own field.
     */
    public String getCallResult() {
        return CallResult;
    }

    /**
     * There is no setter for this field, so writes go to the public field directly.
     */
    public String getDTCallStartTime() {
        return DTCallStartTime;
    }

    public void setCallResult(String callResult) {
        CallResult = callResult;
    }

    public String getCallRecord() {
        return CallRecord;
    }

    public void setCallRecord(String callRecord) {
        CallRecord = callRecord;
    }

    @Override
    public String toString() {
        return "EB_CallLogList{" +
                "CallID=" + CallID +
                ", CallLen=" + CallLen +
                ", CallType='" + CallType + '\'' +
                ", CallResult='" + CallResult + '\'' +
                ", CallRecord='" + CallRecord + '\'' +
                '}';
    }
}
