/*
 * Holds address parts, from province down to street number, as strings, with a fixed serialization
 * id.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 百度地址分析组成部分实体
 *
 */
public class BaiduAddressComponent implements Serializable {
	private static final long serialVersionUID = -2373317981266452932L;
	public String province;//省份
	public String city;//城市
	public String street;
	public String district;
	public String streetNumber;
}
