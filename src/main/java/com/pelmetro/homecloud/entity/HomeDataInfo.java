/*
 * Home statistics response wrapping a status, a message and one DataInfo of call and distribution
 * figures. Every figure, including rates and second-based durations, arrives as a string, so
 * callers must parse it before any arithmetic.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 首页数据
 */
public class HomeDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String Status;
    public String Message;
    public DataInfo Data;

    public static class DataInfo implements Serializable {
        public String AvgCallDuration;//	进入及时队列平均通话时长（秒）	；
        public String AvgResponseDuration;//	平均外呼时长 s
        public String CallRecordCount;//	进入及时队列总人数
        public String ConnectCount;//	通话人数
        /**
         * Both rates are kept exactly as received; nothing here derives them from the counts.
         */
        public String ConnectRate;//		通话率
        public String ContactCount;//		接通
        public String ContactRate;//		接通率
        public String DistributionCount;//		下发到经纪人数
        public String DistributionNo400Count;//	及时带看待处理数
        public String TotalCallDuration;//	进入及时队列总通话时长（秒）
        public String TotalResponseDuration;//	经纪人响应总时长 s
    }
}
