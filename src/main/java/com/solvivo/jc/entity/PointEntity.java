/*
 * Marks one point on a picture: coordinates x,y with a product and city id, a second pair
 * x_after,y_after set separately, server ids and position, info text and an optional Bitmap. Only
 * some fields have accessors; the rest are used directly.
 */
package com.solvivo.jc.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PointEntity implements Serializable{

	private static final long serialVersionUID = 5294873149693078708L;
	public float x;
	public float y;
	public String productid;
	public String cityid;
	public Bitmap bitmap;
	public float x_after;
	public float y_after;

	/**
	 * picid and pointid are floats, which hold whole numbers exactly only up to 16777216, so
	 * larger ids round.
	 */
	public float picid;
	public float pointid;
	public float pointx;
	public float pointy;
	public String infocontent;

	public PointEntity() {
		super();
	}

	/**
	 * Sets only x, y, productid and cityid; the after-coordinates stay 0 and bitmap null.
	 */
	public PointEntity(float x, float y, String productID, String cityID) {
		super();
		this.x = x;
		this.y = y;
		this.productid = productID;
		this.cityid = cityID;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getProductid() {
		return productid;
	}

	/**
	 * The only writer for cityid besides the constructor; there is no matching getter.
	 */
	public void setCityId(String content) {
		this.cityid = content;
	}

	public float getX_after() {
		return x_after;
	}

	public void setX_after(float x) {
		this.x_after = x;
	}

	public float getY_after() {
		return y_after;
	}

	public void setY_after(float y) {
		this.y_after = y;
	}

	@Override
	public String toString() {
		return "PointEntity [x=" + x + ", y=" + y + ", productid=" + productid
				+ ", cityid=" + cityid + ", bitmap=" + bitmap + ", x_after="
				+ x_after + ", y_after=" + y_after + ", picid=" + picid
				+ ", pointid=" + pointid + ", pointx=" + pointx + ", pointy="
				+ pointy + ", infocontent=" + infocontent + "]";
	}

}
