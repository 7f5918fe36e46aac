/*
 * Plain serializable record of one city, with its id, code, name and zone all stored as Strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 
 * 城市
 * 
 */
public class GetCityList_V1 implements Serializable {

	private static final long serialVersionUID = -5122829702357752142L;
	public String id;
	public String code;
	public String name;
	public String zone;
}
