/*
 * Describes one picture, either from the server (ids, URLs, counts, album) or picked locally (a
 * high- and a low-resolution path plus an in-memory thumbnail), with flags for failure and upload.
 * The constructors fill only local fields; server fields stay null until assigned directly.
 * Because thumbmp is transient, a copy rebuilt by Java serialization returns with the thumbnail
 * null while both local paths survive.
 */
package com.solvivo.jc.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pictureid;
	public String privacyState;
	public String pictureurl;
	public String picturedetailurl;
	public String picturename;
	public String hits;
	public String comments;
	public String userid;
	public String username;
	public String description;
	public String albumid;
	public String albumname;
	public String addedtime;
	public String picturethumburl;

	public String tagnames;

	public Assess assess;
	public String picurl_loacl_small; // 本地低分辨率
	public String picurl_loacl_big; // 本地高分辨率

	/**
	 * Both flags are false on a new Picture; only direct field writes change them.
	 */
	public boolean faile;
	public boolean isupload;
	/**
	 * A Bitmap is not Serializable, so the thumbnail is transient and is not kept.
	 */
	public transient Bitmap thumbmp;

	/**
	 * Returns null on a deserialized instance, since the transient field is not written.
	 */
	public Bitmap getThumbmp() {
		return thumbmp;
	}

	public void setThumbmp(Bitmap thumbmp) {
		this.thumbmp = thumbmp;
	}

	public Picture() {
		super();
	}

	public Picture(Bitmap thumbmp) {
		super();
		this.thumbmp = thumbmp;
	}

	/**
	 * Big path first, small second; swapped arguments store each resolution in the wrong field.
	 */
	public Picture(String picurl_loacl_big, String picurl_loacl_small) {
		super();
		this.picurl_loacl_big = picurl_loacl_big;
		this.picurl_loacl_small = picurl_loacl_small;
	}

	/**
	 * Keeps the big path and thumbnail; picurl_loacl_small stays null.
	 */
	public Picture(String picurl_loacl_big, Bitmap thumbmp) {
		this.picurl_loacl_big = picurl_loacl_big;
		this.thumbmp = thumbmp;
	}

	/**
	 * Only the big path is set; the small path and thumbnail stay null.
	 */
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
