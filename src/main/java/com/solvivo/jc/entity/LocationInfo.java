package com.solvivo.jc.entity;

/**
 * 一次定位的结果: 经纬度、城市与地址描述
 */
public class LocationInfo {
	private double longitude;
	private double latitude;
	private String city;
	private String locationDesc;

	public LocationInfo(double longitude, double latitude, String city, String locationDesc) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.city = city;
		this.locationDesc = locationDesc;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getCity() {
		return city;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	@Override
	public String toString() {
		return "LocationInfo{longitude=" + longitude + ", latitude=" + latitude + ", city='" + city
				+ "', locationDesc='" + locationDesc + "'}";
	}
}
