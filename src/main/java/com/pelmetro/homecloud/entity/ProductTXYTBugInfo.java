/*
 * Same envelope as ProductTXYTBugBtnInfo, except that data is a ProductTXYTBugDataInfo object
 * rather than a string.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天讯云通购买btn状态（绿色样式）
 */
public class ProductTXYTBugInfo implements Serializable {

	public String message;//" : ""
	public ProductTXYTBugDataInfo data;
	public String result;
	public String timestamp;
}
