/*
 * Holds the parsed City list plus an error message and success flag as public fields.
 */
package com.solvivo.jc.entity;

import com.solvivo.jc.db.City;

import java.io.Serializable;
import java.util.List;

public class CityInfoByXML implements Serializable {
	//注意类名,字段名和解析需要和xml保持一致
	public List<City> CitiesList;

	public String ErrorMessage;
	public String IsSuccess;
}
