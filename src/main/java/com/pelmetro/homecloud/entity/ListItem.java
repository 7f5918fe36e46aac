/*
 * One project row with ids, city, type, a top flag, four text-value field pairs and a discount
 * time range.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/*************************************************
 *
 *
 * 类名: ListItem
 *
 * 描述:项目数据实体类
 *
 *************************************************/
public class ListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String projName;
	public String aid;
	public String city;
	public String newcode;
	public String projType;
	/**
	 * The top flag is text, so compare its string value rather than treating it as a boolean.
	 */
	public String isSetToTop;
	public String fieldText1;
	public String fieldValue1;
	public String fieldText2;
	public String fieldValue2;
	public String fieldText3;
	public String fieldValue3;
	public String fieldText4;
	public String fieldValue4;
	/**
	 * Discount begin and end times are kept as raw strings; no range check happens here.
	 */
	public String discountBTime;
	public String discountETime;
}
