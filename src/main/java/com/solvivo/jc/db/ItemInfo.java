package com.solvivo.jc.db;

/**
 * 工具表(字典表)中的一项: 编号、名称与代码
 */
public class ItemInfo implements java.io.Serializable {
	public String id;
	public String name;
	public String code;

	@Override
	public String toString() {
		return name;
	}
}
