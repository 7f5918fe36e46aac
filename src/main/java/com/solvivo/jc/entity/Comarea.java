/*
 * Holds one business-area entry as public strings: city, comarea, district, district_point and
 * sort.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 小区所属的商圈
 * 
 */
public class Comarea implements Serializable {
	private static final long serialVersionUID = 1L;
	public String city;
	public String comarea;
	public String district;
	public String district_point;
	public String sort;
}
