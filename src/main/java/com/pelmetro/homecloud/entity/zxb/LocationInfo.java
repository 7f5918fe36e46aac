package com.pelmetro.homecloud.entity.zxb;

/**
 * 一次定位的结果：纬度、经度、城市与地址描述
 */
public class LocationInfo {
	private double latitude;
	private double longitude;
	private String city;
	private String locationDesc;

	public LocationInfo(double latitude, double longitude, String city, String locationDesc) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.locationDesc = locationDesc;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getLocationDesc() {
		return locationDesc;
	}
}
