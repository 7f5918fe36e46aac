/*
 * Wraps the parsed list of CityItem entries; toString prints the whole list through each item's
 * own toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 城市列表的实体类，用于解析
 * 
 */
public class CityContent implements Serializable{
	public List<CityItem> item;
	@Override
	public String toString() {
		return "CityContent [item=" + item + "]";
	}
}
