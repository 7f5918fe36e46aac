package com.solvivo.jc.utils;

/**
 * 当前城市与定位坐标
 */
public class CityHolder {
	/** 当前城市名 */
	public static String cityName = "北京";
	/** 定位经度、纬度 */
	public static String longitude = "";
	public static String latitude = "";
	/** 最近一次定位结果(LocationHelper 设置) */
	public static com.solvivo.jc.entity.LocationInfo location;
	/** 城市中心的坐标 */
	public static String x1 = "";
	public static String y1 = "";
}
