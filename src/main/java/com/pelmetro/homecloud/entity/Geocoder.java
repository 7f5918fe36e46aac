/*
 * Geocoding result with a formatted address, business text and a nested BaiduAddressComponent;
 * that component must be serializable for this object to serialize.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Geocoder implements Serializable {

	public String formatted_address;
	public String business;
	public BaiduAddressComponent baiduAddressComponent;
	private static final long serialVersionUID = 1726282407487448581L;

}
