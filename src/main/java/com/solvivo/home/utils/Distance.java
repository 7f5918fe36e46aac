/*
 * Formats the distance between two coordinate pairs as a kilometre string. Several overloads parse
 * strings, where a blank or unparseable value becomes 0, and pass through to two calculations.
 * distance uses an ellipsoidal radius of curvature along the path, and newDistance uses a
 * haversine on a 6378.137 km sphere. Each call first sets the static limit DEF_DISTINCT, so the
 * limit is shared by all callers and calls. A zero coordinate yields ">limit km".
 */
package com.solvivo.home.utils;

import com.solvivo.home.net.Apn;

public class Distance {

	public static final double PI = 3.14159265354;
	/* 地球半径m */
	private static final double EARTH_RADIUS_M = 6378137.0;
	/* 角度转换系数 */
	private static final double D2R = 0.017453;
	/* 偏心率平方 */
	private static final double ECC_SQUARED = 0.006739496742337 / (1 + 0.006739496742337);
	/**
	 * Shared display limit in km, overwritten by each call: above it the distance prints as a
	 * whole number of km.
	 */
	private static int DEF_DISTINCT = 20;
	private static double EARTH_RADIUS2 = 6378.137;

	public static String distance(String x1, String y1, String x2, String y2) {
		String s = "";
		try {
			s = distance(x1, y1, x2, y2, false);
		} catch (Exception e) {
		}
		return s;
	}

	public static String distance(String x1, String y1, String x2, String y2,
			boolean isXF) {
		String s = "";
		try {
			s = distance(getDouble(x1), getDouble(y1), getDouble(x2),
					getDouble(y2));
		} catch (Exception e) {
		}
		return s;
	}
	public static double  getDouble(String x){
		// Returns 0 for null, empty or unparseable input, which callers then treat as an unknown
		// position.
		double d=0;
		if(!StringUtils.isNullOrEmpty(x)){
			try {
				d=Double.valueOf(x);
			} catch (Exception e) {
			}
		}
		return d;
	}
	public static String distance(double lat1, double lng1, double lat2,
			double lng2) {
		return distance(lat1, lng1, lat2, lng2, false);
	}

	/**
	 * 计算两点间的距离
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static String distance(double lat1, double lng1, double lat2,
			double lng2, boolean isXF) {
		// Both branches set the limit to 10 km.
		if (isXF) {
			DEF_DISTINCT = 10;// 周边10
		} else {
			DEF_DISTINCT = 10;
		}
		String s = "";
		// Zero marks an unknown coordinate, so the distance is shown as beyond the limit, e.g.
		// ">10km".
		if (lat1 == 0 || lng1 == 0 || lat2 == 0 || lng2 == 0) {
			s = ">" + DEF_DISTINCT + "km";
		} else if (lng1 == lng2 && lat1 == lat2) {
			s = "0.0km";
		} else {
			double fdLambda = (lng1 - lng2) * D2R;
			double fdPhi = (lat1 - lat2) * D2R;
			double fPhimean = ((lat1 + lat2) / 2.0) * D2R;
			// fRho and fNu are the meridian and prime-vertical radii at the mean latitude; fz is
			// the haversine central angle in radians.
			double fTemp = 1 - ECC_SQUARED * (Math.pow(Math.sin(fPhimean), 2));
			double fRho = (EARTH_RADIUS_M * (1 - ECC_SQUARED))
					/ Math.pow(fTemp, 1.5);
			double fNu = (EARTH_RADIUS_M / (Math.sqrt(1 - ECC_SQUARED
					* (Math.sin(fPhimean) * Math.sin(fPhimean)))));
			double fz = Math.sqrt(Math.pow(Math.sin(fdPhi / 2.0), 2)
					+ Math.cos(lat2 * D2R) * Math.cos(lat1 * D2R)
					* Math.pow(Math.sin(fdLambda / 2.0), 2));
			fz = 2 * Math.asin(fz);
			double fAlpha = Math.cos(lat2 * D2R) * Math.sin(fdLambda) * 1
					/ Math.sin(fz);
			fAlpha = Math.asin(fAlpha);
			// Radius of curvature along the azimuth fAlpha, combining fRho and fNu; fz times it
			// gives metres, divided by 1000 for km.
			double fR = (fRho * fNu)
					/ ((fRho * Math.pow(Math.sin(fAlpha), 2)) + (fNu * Math
							.pow(Math.cos(fAlpha), 2)));
			double distince = fz * fR / 1000;
			// With limit 10, 12.7 km becomes "12km" by truncation; 3.4 km goes through
			// formatNumber.
			s = distince > DEF_DISTINCT ? ((int) distince) + "km"
					: StringUtils.formatNumber(distince) + "km";
		}
		return s;
	}
	
	public static String newDistance(double lat1, double lng1, double lat2, double lng2, boolean isXF) {
        double temp1 = lng1;
        double temp2 = lng2;
        if (isXF)
        {
            DEF_DISTINCT = 50;
        }
        else
        {
            DEF_DISTINCT = 20;
        }
        String s = "";
        // The second and fourth arguments feed rad values whose cosines weight the haversine term.
        if (temp1 == 0 || lat1 == 0 || temp2 == 0 || lat2 == 0) {
            s = ">" + DEF_DISTINCT + "km";
        } else if (lat1 == lat2 && temp1 == temp2) {
            s = "0.0km";
        } else {
        double radLat1 = rad(temp1);
        double radLat2 = rad(temp2);
        double dRadLng = radLat1 - radLat2;
        double dRadLat = rad(lat1) - rad(lat2);
        double s1 = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dRadLng / 2), 2) +
         Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dRadLat / 2), 2)));
        // The central angle times the radius in km gives the distance, e.g. an angle of 0.001
        // gives about 6.38 km.
        s1 = s1 * EARTH_RADIUS2;
        s= s1 > DEF_DISTINCT ? ((int) s1) + "km"
				: StringUtils.formatNumber(s1) + "km";
        }
        return s;      
    }  

	private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }
	 
	/**
	 * 得到两点间的距离
	 * x1,y1为经纬度
	 * 
	 * @param x1
	 * @param y1
	 * @return
	 */
	public static String distance(String x1, String y1) {
		return distance(x1, y1, false);
	}

	public static String distance(String x1, String y1, boolean isXF) {
		if (isXF) {
			DEF_DISTINCT = 50;
		} else {
			DEF_DISTINCT = 20;
		}
		String s = "";
		// Without a position fix (ispos other than 1) the answer is ">limit km"; otherwise the
		// point is measured against the stored current location.
		if (Apn.ispos != 1) {
			s = ">" + DEF_DISTINCT + "km";
		} else {
			Double x = getDouble(UtilsVar.LOCATION_X);
			if (x == null) {
				x = 0.0;
			}
			Double y = getDouble(UtilsVar.LOCATION_Y);
			if (y == null)
				y = 0.0;
			s = newDistance(getDouble(x1), getDouble(y1), x,y,
					isXF);
		}
		return s;

	}
}
