/*
 * The content field has this same type, so results can nest to any depth.
 */
package com.pelmetro.homecloud.entity;

public class DataCenterCommonResult {

	public String message;

	public String data;

	public String uv;

	public String result;

	public String timestamp;

	public DataCenterCommonResult content;

}
