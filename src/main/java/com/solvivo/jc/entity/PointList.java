/*
 * One static point list shared by every caller; it starts null, so setPointList must run before
 * addPoint or removePoint.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class PointList implements Serializable {
	public static List<PointEntity> pointList;

	public static void addPoint(PointEntity point) {
		PointList.pointList.add(point);
	}

	public static void removePoint(PointEntity point) {
		// PointEntity has no equals, so only the same object is removed.
		PointList.pointList.remove(point);
	}

	public static List<PointEntity> getPointList() {
		return pointList;
	}

	public static void setPointList(List<PointEntity> pointList) {
		PointList.pointList = pointList;
	}
}
