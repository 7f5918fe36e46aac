/*
 * Serializable record of city-level fields (a success flag, a message, leader details and a total
 * count), all Strings and printed in full by toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 城市大本营数据实体类
 */

public class CityDataEntity implements Serializable {

	private static final long serialVersionUID = 8062998241898959762L;

	public String issuccess;// =true

	public String errormessage;// =正常获取数据

	public String cityleader;

	public String cityname;// =北京

	public String cityleadermobile;

	/**
	 * allcount is text, so Integer.parseInt("100") gives 100.
	 */
	public String allcount;// =100

	@Override
	public String toString() {
		return "CityDataEntity [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", cityleader=" + cityleader + ", cityname="
				+ cityname + ", cityleadermobile=" + cityleadermobile
				+ ", allcount=" + allcount + "]";
	}

}
