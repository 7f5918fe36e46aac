/*
 * Both values are strings, so any numeric use of app_pv must parse it first.
 */
package com.pelmetro.homecloud.entity;

public class TrafficWX {
    public String app_pv; // 微信访问量
    public String date; // 日期
}
