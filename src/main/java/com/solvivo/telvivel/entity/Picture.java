/*
 * Describes one picture or video item: server ids, URLs and counters, plus local file paths and an
 * in-memory thumbnail. The thumbnail Bitmap is transient, so serialization drops it and it is null
 * after deserialization. The string paths survive serialization.
 */
package com.solvivo.telvivel.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Picture implements Serializable{
	public Picture(Bitmap thumbmp) {
		super();
		this.thumbmp = thumbmp;
	}

	/**
	 * Fixed value, so serialized copies stay readable as long as the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public transient Bitmap thumbmp;

	public Bitmap getThumbmp() {
		return thumbmp;
	}
	public void setThumbmp(Bitmap thumbmp) {
		this.thumbmp = thumbmp;
	}
	public String _ID;
	/**
	 * 图片id
	 */
	public String pictureid;
	/**
	 * 视频id
	 */
	public String videoid;
	/**
	 * 图片描述
	 */
	public String description;
	/**
	 * 评论标题
	 */
	public String picturename;
	/**
	 * 图片缩略图
	 */
	public String picturethumburl;
	/**
	 * 图片原图
	 */
	public String pictureurl;
	/**
	 * 图片明细
	 */
	public String picturedetailurl;
	/**
	 * 上传时间
	 */
	public String addedtime;
	/**
	 * 修改时间
	 */
	public String updatetime;
	/**
	 * 评论数 
	 */
	public String comments;
	/**
	 * 浏览数
	 */
	public String hits;
	/**
	 * 图集id
	 */
	public String albumid;
	/**
	 * 用户标签名称
	 */
	public String tagnames;
	
	/**
	 * 图集名
	 */
	public String albumname;
	/**
	 * 视频地址
	 */
	public String videourl;
	public String videourl2;
	
	/**
	 * isupload, remoteurl and faile are not set by any constructor, so they start as false, null
	 * and false.
	 */
	public boolean isupload;
	public String remoteurl;
	public boolean faile;
	/**
	 * 视频时长
	 */
	public String timelen;
	/**
	 * 用户id
	 */
	public String userid;
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 私有
	 */
	public String privacyState;
	public String len;
	public String videotime;

	public Picture() {
		super();
	}

	/**
	 * Local paths for the large and small image. The string constructors fill only these and leave
	 * every server field null.
	 */
	public String picurl_loacl_big;
	public String picurl_loacl_small;
	
	public Picture(String picurl_loacl_big, String picurl_loacl_small) {
		super();
		this.picurl_loacl_big = picurl_loacl_big;
		this.picurl_loacl_small = picurl_loacl_small;
	}

	public Picture(String picurl_loacl_big, Bitmap thumbmp) {
		super();
		this.picurl_loacl_big = picurl_loacl_big;
		this.thumbmp = thumbmp;
	}

	public Picture(String picurl_loacl_big) {
		super();
		this.picurl_loacl_big = picurl_loacl_big;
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
