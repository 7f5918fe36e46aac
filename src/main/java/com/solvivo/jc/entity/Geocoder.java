/*
 * Holds a formatted address, a business string and an address component object, all as public
 * fields.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Geocoder implements Serializable{
	/**
	 * 反向地址解析结果
	 */
	private static final long serialVersionUID = 1726282407487448581L;
	public String formatted_address; 
	public BaiduAddressComponent baiduAddressComponent;
	public String business;
}
