package com.pelmetro.homecloud.entity;

/**
 * Visits are kept as Strings; parse them before adding app_pv and pc_pv.
 */
public class TrafficAll {
    public String total_pv;// 总访问量
    public String app_pv; // app访问量
    public String pc_pv; // pc访问量
    public String date; // 日期
}
