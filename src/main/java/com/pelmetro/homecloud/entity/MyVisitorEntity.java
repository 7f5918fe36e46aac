/*
 * Holds one visitor record as public fields with matching get/set pairs, so callers may read or
 * write either way. Only isResponse is a boolean; every other value, including yes/no flags such
 * as IsAnswer and CanContacted, is a String and must be compared as text.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 我的访客
 *
 */
public class MyVisitorEntity implements Serializable {
    public String projectName;
    public String IMEI;
    public boolean isResponse;//是否应答
    /**
     * The capitalized fields are assigned without this because each setter's parameter differs
     * from the field only in case. As a result the bean-style property names taken from the
     * accessors (tempUserName) differ from the field names (TempUserName).
     */
    public String TempUserName;//手机号码
    public String Span;//通话时长
    public String IsAnswer;//是否接通
    public String Id;//返佣记录id
    public String HouseId;//房源id
    public String HouseTitle;//房源标题
    public String CanContacted;//是否回拨
    public String ResourceType;//房源类型


    public String message;

    public String getResourceType() {
        return ResourceType;
    }

    public void setResourceType(String resourceType) {
        ResourceType = resourceType;
    }

    public String getCanContacted() {
        return CanContacted;
    }

    public void setCanContacted(String canContacted) {
        CanContacted = canContacted;
    }

    /**
     * The boolean getter uses the is prefix and the setter drops it, so the bean property is named
     * response, not isResponse.
     */
    public boolean isResponse() {
        return isResponse;
    }

    public void setResponse(boolean response) {
        isResponse = response;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getHouseId() {
        return HouseId;
    }

    public void setHouseId(String houseId) {
        HouseId = houseId;
    }

    public String getHouseTitle() {
        return HouseTitle;
    }

    public void setHouseTitle(String houseTitle) {
        HouseTitle = houseTitle;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getIMEI() {
        return IMEI;
    }

    /**
     * IMEI keeps both leading capitals as its bean property name, matching the field name.
     */
    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getTempUserName() {
        return TempUserName;
    }

    public void setTempUserName(String tempUserName) {
        TempUserName = tempUserName;
    }

    public String getSpan() {
        return Span;
    }

    public void setSpan(String span) {
        Span = span;
    }

    public String getIsAnswer() {
        return IsAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        IsAnswer = isAnswer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
