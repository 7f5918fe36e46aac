/*
 * Represents one picture or video item, holding server ids and URLs, upload state, display size
 * and local file paths passed between screens. The constructors other than the empty one set only
 * local paths and/or a thumbnail Bitmap, leaving other fields at their defaults. Because the
 * thumbnail field is transient, a Picture that goes through Java serialization arrives with
 * thumbmp null, and any thumbnail has to be rebuilt afterwards.
 */
package com.pelmetro.homecloud.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Serializable; thumbmp, an android Bitmap, is transient and is not kept.
 */
public class Picture implements Serializable {

    /**
     * Fixed version id, so field changes do not by themselves break reading earlier serialized
     * instances.
     */
    private static final long serialVersionUID = 1L;

    public String _ID;// 数据库ID
    public String updatetime;// 图片更新时间
    public String albumid;// 所属相册id
    public String pictureid;// 图片id
    public String pictureurl;// --- 初始化页面已无 图片地址(原图片)
    /**
     * Transient keeps the Bitmap out of serialization; after deserializing, this field is null.
     */
    public transient Bitmap thumbmp;// 缩略图对象
    /**
     * A boxed Double, so it is null until set, unlike width and height, which default to 0.
     */
    public Double ratioWH;
    public String picturename;
    public String albumname;
    public String len;
    public String status;
    public String username;
    public String tagnames;
    public String addedtime;
    public String description;// 介绍
    public String picturethumburl; // 缩略图图片地址
    public String hits;// 點贊
    public String comments;
    public String userid;
    public String privacyState;
    public String remoteurl; // mp4转码返回的远程地址
    public String timelen;// 视频，长度
    public String videourl;// 上传传递，视频，地址
    public String videoid;// 上传后返回，视频，id
    public String videourl2;// 上传成功后的返回值，视频，地址

    public int width;// 图片宽度
    public int height;// 图片高度
    public String picturedetailurl;// --- 初始化页面已无 图片地址(大图)
    /**
     * Both flags default to false, so a new Picture reads as neither uploaded nor failed.
     */
    public boolean isupload;// 判断是否已上传服务器
    public String newcode;
    public String projname;// 楼盘名
    public boolean faile; // 判断是否上传失败
    /**
     * Starts at 0 for every instance unless a caller changes it.
     */
    public int index = 0;
    public String videotime;// 视频，长度
    public String delectId;

    // 数据从上个界面传递到展现界面
    public String picurl_loacl_big; // 大图

    public String picurl_loacl_small; // 小图

    public Picture() {
    }

    /**
     * The super() calls reach Object's constructor and add nothing; each constructor sets only the
     * fields it names.
     */
    public Picture(String picurl_loacl_big) {
        super();
        this.picurl_loacl_big = picurl_loacl_big;
    }

    public Picture(String picurl_loacl_big, String picurl_loacl_small) {
        super();
        this.picurl_loacl_big = picurl_loacl_big;
        this.picurl_loacl_small = picurl_loacl_small;
    }

    /**
     * A Picture built only from a Bitmap has no local path, so code that reads picurl_loacl_big
     * gets null.
     */
    public Picture(Bitmap thumbmp) {
        super();
        this.thumbmp = thumbmp;
    }

    public Picture(String picurl_loacl_big, Bitmap thumbmp) {
        super();
        this.picurl_loacl_big = picurl_loacl_big;
        this.thumbmp = thumbmp;
    }

    public Bitmap getThumbmp() {
        return thumbmp;
    }

    public void setThumbmp(Bitmap thumbmp) {
        this.thumbmp = thumbmp;
    }

    public String getPicurl_loacl_big() {
        return picurl_loacl_big;
    }

    public void setPicurl_loacl_big(String picurl_loacl_big) {
        this.picurl_loacl_big = picurl_loacl_big;
    }

    public String getPicurl_loacl_small() {
        return picurl_loacl_small;
    }

    public void setPicurl_loacl_small(String picurl_loacl_small) {
        this.picurl_loacl_small = picurl_loacl_small;
    }

}
