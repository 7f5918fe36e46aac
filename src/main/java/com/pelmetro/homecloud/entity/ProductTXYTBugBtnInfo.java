/*
 * Holds a response whose data is a plain string, along with message, result and timestamp.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天讯云通购买btn状态（黄色样式）
 */
public class ProductTXYTBugBtnInfo implements Serializable {

	public String message;//" : ""
	public String data;
	public String result;
	public String timestamp;
}
