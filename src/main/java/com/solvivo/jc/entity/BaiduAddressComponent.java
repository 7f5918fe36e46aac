package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable address split into province, city, district, street and street number strings.
 */
public class BaiduAddressComponent implements Serializable{
	private static final long serialVersionUID = -2373317981266452932L;

	public String province;
	public String city;
	public String district;
	public String streetNumber;
	public String street;
}
