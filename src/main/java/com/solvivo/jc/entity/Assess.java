/*
 * Project record whose natural order is its straight-line distance from a shared position held in
 * the static location_x and location_y. compareTo measures both records from that point and treats
 * a null or empty coordinate as 0, so Collections.sort puts the nearest first. The static fields
 * must be set before sorting, because changing them changes every comparison.
 */
package com.solvivo.jc.entity;

import android.location.Location;

import java.io.Serializable;

public class Assess implements Serializable, Comparable<Assess> {
	public String city;
	public String projcode;
	public String projname;
	public String price;
	public String coordx;
	public String coordy;
	public String address;
	public String finishdate;
	public String purpose;
	public String district;
	public String category;
	public String newcode;
	public static double location_x = 0;// 百度定位获取的经度
	public static double location_y = 0;// 百度定位获取的纬度

	@Override
	public int compareTo(Assess another) {
		// Location.distanceBetween takes latitude first, so location_y and coordy go in as
		// latitudes and location_x and coordx as longitudes; a non-numeric coordinate makes
		// Double.parseDouble throw NumberFormatException.
		double distance = getDistance(location_y, location_x,
				Double.parseDouble((coordy == null || "".equals(coordy)) ? "0" : coordy),
				Double.parseDouble((coordx == null || "".equals(coordx)) ? "0" : coordx));
		double anotherDistance = getDistance(location_y, location_x,
				Double.parseDouble((another.coordy == null || "".equals(another.coordy)) ? "0"
						: another.coordy),
				Double.parseDouble((another.coordx == null || "".equals(another.coordx)) ? "0"
						: another.coordx));
		if (distance > anotherDistance) {
			return 1;
		} else if (distance < anotherDistance) {
			return -1;
		} else {
			return 0;
		}
	}

	private static float getDistance(double x1, double y1, double x2, double y2) {
		float[] results = new float[1];
		Location.distanceBetween(x1, y1, x2, y2, results);
		return results[0];
	}
}
