/*
 * Plain serializable record of six String fields, carrying both a name and an actualname beside
 * its provinceid, with no logic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 获取省份城市类表
 * 
 * 
 */
public class GetProvinceCity_V1 implements Serializable {
	private static final long serialVersionUID = 1389935767627917272L;
	public String code;
	public String id;
	public String provinceid;
	public String actualname;
	public String state;
	public String name;
}
