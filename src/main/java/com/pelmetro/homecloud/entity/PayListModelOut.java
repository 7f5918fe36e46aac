/*
 * Holds one row of a payment-request list as strings: add time, type text, status, request id and
 * amount. Fields are public and each has a getter and setter.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 付款详情付款单列表
 * <p/>
 */
public class PayListModelOut implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 申请日期
     */
    public String AddTime;
    /**
     * 付款类型
     */
    public String PayTypeStr;
    /**
     * 付款状态
     */
    public String PayStatus;
    /**
     * 付款单号
     */
    public String PayId;
    /**
     * 金额
     */
    public String PayMoney;

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    /**
     * The payType accessors read and write the PayTypeStr field, so a bean-style property named
     * payType and a field named PayTypeStr refer to the same value.
     */
    public String getPayType() {
        return PayTypeStr;
    }

    public void setPayType(String payTypeStr) {
        PayTypeStr = payTypeStr;
    }

    public String getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(String payStatus) {
        PayStatus = payStatus;
    }

    public String getPayId() {
        return PayId;
    }

    public void setPayId(String payId) {
        PayId = payId;
    }

    public String getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(String payMoney) {
        PayMoney = payMoney;
    }


}
