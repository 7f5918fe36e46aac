/*
 * Plain serializable province record of six Strings; citys is a single String rather than a list,
 * and the class never splits it.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 获取省份城市
 * 
 */
public class GetProvinceAndCity_V1 implements Serializable {
	private static final long serialVersionUID = 3844159729543986882L;
	public String code;
	public String id;
	public String citys;
	public String zone;
	public String lastmodifytime;
	public String provincename;
}
