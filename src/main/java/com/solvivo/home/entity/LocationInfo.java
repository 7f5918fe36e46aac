package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * A location fix: latitude, longitude, the city (without its trailing 市) and the address
 * within the city.
 */
public class LocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String locationDesc;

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

	@Override
	public String toString() {
		return city + " " + locationDesc + " (" + latitude + "," + longitude + ")";
	}
}
