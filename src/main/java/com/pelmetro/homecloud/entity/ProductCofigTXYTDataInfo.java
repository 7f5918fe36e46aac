package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天讯云通产品配置info信息data
 */
public class ProductCofigTXYTDataInfo implements Serializable {

	public String city;//城市id
	public String productId;//产品id
	public String productname;//产品名称
	public String productShortDes;// 产品简介
	public String productDes;//产品描述
	public String productVersion;//"产品版本"
	public String productVersionId;//产品版本id
	public String productVersionDes;//产品版本描述
	public String status;//状态
	/**
	 * Primitive double, so 0.0 when absent, which looks the same as a zero discount.
	 */
	public double priceDiscount;//折扣
	/**
	 * Price kept as text, unlike the discount.
	 */
	public String realprice;//实际价格
}
