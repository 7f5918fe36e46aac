package com.pelmetro.homecloud.db;

/**
 * 工具表(id,name,code)的一行
 */
public class ItemInfo {
	public String id;
	public String name;
	public String code;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
