/*
 * Serializable buyer record of phone, name, agency, user state and creation time, all strings;
 * each field is public and also wrapped by a getter and setter that assign without this. because
 * the parameter names start lower-case.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class YiErShouEntityCustomerData implements Serializable {
    /**
     * Fixed UID so saved copies stay readable while field types stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String BuyerPhone;

    public String BuyerName;

    public String AgencyName;

    public String UserState;

    public String CreateTime;

    public String getBuyerPhone() {
        return BuyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        BuyerPhone = buyerPhone;
    }

    public String getBuyerName() {
        return BuyerName;
    }

    public void setBuyerName(String buyerName) {
        BuyerName = buyerName;
    }

    public String getAgencyName() {
        return AgencyName;
    }

    public void setAgencyName(String agencyName) {
        AgencyName = agencyName;
    }

    public String getUserState() {
        return UserState;
    }

    public void setUserState(String userState) {
        UserState = userState;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
}
