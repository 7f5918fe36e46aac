/*
 * Wraps a response code and message around a list of ProductCofigTXYTDataInfo entries.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 天讯云通产品配置info信息
 */
public class ProductCofigTXYTInfo implements Serializable {
	public String code;//" : "200",
	public String message;//" : ""
	public List<ProductCofigTXYTDataInfo> data;

}
