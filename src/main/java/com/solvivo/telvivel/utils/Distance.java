/*
 * Formats the distance between two coordinate pairs as a kilometre string. String inputs go
 * through getDouble, which turns null, empty or unparseable text into 0. Any coordinate equal to 0
 * gives the ">" + threshold + "km" fallback. Each formatting call first rewrites the shared static
 * DEF_DISTINCT, which decides between whole kilometres above it and StringUtils.formatNumber at or
 * below it. distance(String, String) measures from the location held by ChatInit.
 */
package com.solvivo.telvivel.utils;

import com.solvivo.chat.comment.ChatInit;

public class Distance {
	// 角度转弧度系数
	private static final double D2R = 0.017453;

	private static int DEF_DISTINCT = 20;

	private static double EARTH_RADIUS2 = 6378.137;

	/**
	 * Any exception is swallowed and an empty string is returned instead.
	 */
	public static String distance(String x1, String y1, String x2, String y2) {
		String s = "";
		try {
			s = distance(x1, y1, x2, y2, false);
		} catch (Exception e) {
		}
		return s;
	}

	public static String distance(String x1, String y1, String x2, String y2, boolean isXF) {
		String s = "";
		try {
			s = distance(getDouble(x1), getDouble(y1), getDouble(x2), getDouble(y2));
		} catch (Exception e) {
		}
		return s;
	}

	public static double getDouble(String x) {
		double d = 0;
		if (!StringUtils.isNullOrEmpty(x)) {
			try {
				d = Double.valueOf(x);
			} catch (Exception e) {
			}
		}
		return d;
	}

	public static final double PI = 3.14159265354;

	public static String distance(double lat1, double lng1, double lat2, double lng2) {
		return distance(lat1, lng1, lat2, lng2, false);
	}

	/**
	 * 计算两点经纬度之间距离
	 */
	public static String distance(double lat1, double lng1, double lat2, double lng2, boolean isXF) {
		if (isXF) {
			DEF_DISTINCT = 10;// 距离精度，大于10就是10km以上
		} else {
			DEF_DISTINCT = 10;
		}
		String s = "";
		if (lat1 != 0 && lng1 != 0 && lat2 != 0 && lng2 != 0) {
			if (lng1 == lng2 && lat1 == lat2) {
				s = "0.0km";
			} else {
				double fdLambda = (lng1 - lng2) * D2R;
				double fdPhi = (lat1 - lat2) * D2R;
				double fPhimean = ((lat1 + lat2) / 2.0) * D2R;
				double fTemp = 1 - eccentricitySquared * Math.pow(Math.sin(fPhimean), 2);
				double fRho = (equatorialRadius * (1 - eccentricitySquared)) / Math.pow(fTemp, 1.5);
				double fNu = equatorialRadius * (1 / (Math.sqrt(1 - eccentricitySquared * (Math.sin(fPhimean) * Math.sin(fPhimean)))));
				double fz = Math.sqrt(Math.pow(Math.sin(fdPhi / 2.0), 2)
						+ Math.cos(D2R * lat2) * Math.cos(D2R * lat1) * Math.pow(Math.sin(fdLambda / 2.0), 2));
				fz = 2 * Math.asin(fz);
				double fAlpha = Math.cos(D2R * lat2) * Math.sin(fdLambda) * 1 / Math.sin(fz);
				fAlpha = Math.asin(fAlpha);
				double fR = (fRho * fNu) / ((fRho * Math.pow(Math.sin(fAlpha), 2)) + (fNu * Math.pow(Math.cos(fAlpha), 2)));
				double distince = fz * fR / 1000;
				if (distince > DEF_DISTINCT)
					s = (int) distince + "km";
				else
					s = StringUtils.formatNumber(distince) + "km";
			}
		} else {
			s = ">" + DEF_DISTINCT + "km";
		}
		return s;
	}

	/**
	 * Spherical haversine scaled by EARTH_RADIUS2 in km. isXF chooses a threshold of 50 instead of
	 * 20, and the same number appears in the ">Nkm" fallback.
	 */
	public static String newDistance(double lat1, double lng1, double lat2, double lng2, boolean isXF) {
		double temp1 = lng1;
		double temp2 = lng2;

		if (isXF) {
			DEF_DISTINCT = 50;// 距离精度，大于50就是50km以上
		} else {
			DEF_DISTINCT = 20;
		}
		String s = "";
		if (temp1 != 0 && lat1 != 0 && temp2 != 0 && lat2 != 0) {
			if (lat1 == lat2 && temp1 == temp2) {
				s = "0.0km";
			} else {
				double radLat1 = rad(temp1);
				double radLat2 = rad(temp2);
				double dRadLng = radLat1 - radLat2;
				double dRadLat = rad(lat1) - rad(lat2);

				double s1 = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dRadLng / 2), 2)
						+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dRadLat / 2), 2)));

				s1 = s1 * EARTH_RADIUS2;

				if (s1 > DEF_DISTINCT) {
					s = (int) s1 + "km";
				} else {
					s = StringUtils.formatNumber(s1) + "km";
				}
			}
		} else {
			s = ">" + DEF_DISTINCT + "km";
		}
		return s;
	}

	private static double rad(double d) {
		return Math.PI * d / 180.0;
	}

	private static final double equatorialRadius = 6378137.0; // 赤道半径

	private final static double eccentricitySquared = 0.006739496742337 / (1 + 0.006739496742337); // 第一偏心率的平方

	public static String distance(String x1, String y1) {
		return distance(x1, y1, false);
	}

	public static String distance(String x1, String y1, boolean isXF) {
		if (isXF) {
			DEF_DISTINCT = 50;// 距离精度，大于50就是50km以上
		} else {
			DEF_DISTINCT = 20;
		}
		String s = "";
		// Any value other than 1 gives the fallback without computing a distance.
		if (ChatInit.isDingweiSucess() != 1) {// 未成功
			s = ">" + DEF_DISTINCT + "km";
		} else {// 成功
			Double x = getDouble(ChatInit.getX());
			if (x == null) {
				x = 0.0;
			}
			Double y = getDouble(ChatInit.getY());
			if (y == null) {
				y = 0.0;
			}
			// x1 and y1 form the first pair, and the ChatInit values form the second.
			s = newDistance(getDouble(x1), getDouble(y1), x, y, isXF);
		}
		return s;
	}

}
