package com.solvivo.home.utils;

/**
 * Process-wide settings of H: screen size, the current city and the last known location.
 */
public class AppSettings {
	public static int screenWidth;
	public static int screenHeight;
	public static String cityName;
	public static String currentCity;
	public static String city;
	public static com.solvivo.home.entity.LocationInfo location;
	public static String longitude;
	public static String latitude;
	public static String locationX;
	public static String locationY;
}
