/*
 * Notice list response with message and status text around the notice rows.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class MenuNoticeEntity implements Serializable {

    public List<NoticeEntity> list;
    public String message;//返回信息
    public String status;//返回码

    /**
     * Non-static inner class, so each NoticeEntity needs an enclosing MenuNoticeEntity to be
     * created.
     */
    public class NoticeEntity implements Serializable{
        public String id;//经纪人信息id
        public String date;//消息文章时间
        public String title;//消息文章标题
        public String url;//消息文章点击连接
    }
}
