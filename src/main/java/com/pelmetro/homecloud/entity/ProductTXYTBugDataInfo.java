/*
 * Holds purchase-button details as strings: three base counts, an open time, a category id, a
 * reason and a can-buy value.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天讯云通购买btn详情
 */
public class ProductTXYTBugDataInfo implements Serializable {
	public String baseportcount;//":"0",
	public String basemonthcount;//":"0",
	public String baseestatecount;//":"0",
	public String opentime;//":"2017-02-06 17:03:20",
	public String productcategoryid;//":"2208",
	public String reason;//":"",
	public String iscanbuy;//":"2"
}
