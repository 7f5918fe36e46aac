/*
 * Plain holder for a province row, with public fields that ProvinceDao fills and reads.
 */
package com.solvivo.jc.db;

/**
 * 省份实体类
 */

public class Province {
	public String provinceid;
	public String cityname;
	public String pinyincode;

	public Province() {
	}

	/**
	 * Arguments map by position: the first to provinceid, the second to cityname, the third to
	 * pinyincode.
	 */
	public Province(String simple, String provinceName, String name) {
		this.provinceid = simple;
		this.cityname = provinceName;
		this.pinyincode = name;
	}

	@Override
	public String toString() {
		return "Province [provinceid = " + provinceid + ", cityname = "
				+ cityname + ", pinyinCode = " + pinyincode + "]";
	}

}
