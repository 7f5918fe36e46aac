package com.pelmetro.homecloud.entity;

/**
 * 每个城市的热线和城市名
 */
public class Cityitem {
	/**
	 * City display name paired with its hotline number.
	 */
	public String city;  			//城市名字
	public String cityphonenum;   //城市热线
}
