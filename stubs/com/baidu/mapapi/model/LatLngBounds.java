// Stand-in for the Baidu map SDK: the rectangle between a south-west and a north-east point.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	@Override
	public String toString() {
		return "southwest: " + southwest + ", northeast: " + northeast;
	}
}
