/*
 * Pairs a payment type with a total amount, both strings, for one entry of payment statistics;
 * PieChartModelOut holds the same two fields without Serializable or accessors.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 付款单统计_out
 * <p/>
 */
public class PayPieModelOut implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 付款类型
     */
    public String PayType;
    /**
     * 金额
     */
    public String TotalMoney;

    public String getPayType() {
        return PayType;
    }

    public void setPayType(String payType) {
        PayType = payType;
    }

    public String getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        TotalMoney = totalMoney;
    }


}
