package com.solvivo.home.utils;

import com.solvivo.home.entity.LocationInfo;

/**
 * Process-wide values of H's chat and location code: the user's city, the last location fix
 * (LOCATION_X longitude, LOCATION_Y latitude) and the screen size.
 */
public class UtilsVar {
	public static String CITY = "";
	public static String LOCATION_X;
	public static String LOCATION_Y;
	public static LocationInfo locationInfo;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean isStartStatio;
}
