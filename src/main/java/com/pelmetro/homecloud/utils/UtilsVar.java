package com.pelmetro.homecloud.utils;

/**
 * 全局变量：屏幕尺寸、当前城市与定位坐标。
 */
public class UtilsVar {
	public static int screenWidth;
	public static int screenHeight;
	public static int screendensityDpi;

	/** 当前城市 */
	public static String CITY = "北京";
	/** 当前城市简拼 */
	public static String CITYJIANPIN = "bj";
	/** 纬度 */
	public static String LOCATION_X = "0";
	/** 经度 */
	public static String LOCATION_Y = "0";
}
