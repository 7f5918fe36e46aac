/*
 * Holds one pie-chart slice: a payment type and its total, as strings.
 */
package com.pelmetro.homecloud.entity;

/**
 * 饼状图-out
 * <p/>
 */
public class PieChartModelOut {

    public String PayType;
    public String TotalMoney;
}
