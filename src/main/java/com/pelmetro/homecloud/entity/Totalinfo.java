package com.pelmetro.homecloud.entity;

/**
 * Counts are Strings; convert them before doing any sums.
 */
public class Totalinfo {
    public String total;// 总数量
    public String total_in3min;// 链接时长<3min
    public String total_3_5min;// 3min < 链接时长 < =5min
    public String total_on5min;// 链接时长>5min
}
