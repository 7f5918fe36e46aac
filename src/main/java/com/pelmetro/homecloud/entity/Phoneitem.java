/*
 * Holds one month's call counts as public strings: a total and three buckets split by call length.
 */
package com.pelmetro.homecloud.entity;

/**
 * 4001接口使用
 *
 */
public class Phoneitem {
    public String static_day; //" : "201503" //(创建时间),这里的时间是当前请求的月份

    public String phonenum; //" : 442 //（4001电话总量）

    public String phonenum_in3min; //:153  //（3分钟以内4001电话总数）

    public String phonenum_3_5min; //:115  //（3~5分钟4001电话总数）

    public String phonenum_on5min; //:44  //（5分钟以上4001电话总数）

}
