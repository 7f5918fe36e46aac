package com.pelmetro.homecloud.entity;

/**
 * day is formatted as MM-dd, for example "07-16", with no year.
 */
public class YiErShouChartNode {

    /**
     * 包含的内容
     * "num": "1",
     * "day": "07-16"
     */

    public String num;//月成交数量
    public String day;// 近6个月，月成交
}
