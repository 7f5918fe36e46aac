/*
 * Home ranking response: message and status text plus a list of rank rows, each with a color,
 * count, user id and name, and link.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 云家居首页排行榜
 */
public class HomeCloudRankEntity implements Serializable {

    public String message;
    public String status;//成功返回200 否则非200
    public List<RankEntity> list;

    public static class RankEntity implements Serializable{
        public String color;
        /**
         * The count is text, so it must be parsed before sorting or comparing.
         */
        public String count;//数量
        public String userid;//经纪人id
        public String username;//经纪人名字
        public String waplink;//排行榜跳转地址
    }

}
