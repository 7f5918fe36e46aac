/*
 * Holds display data for one classification entry: visibility, sort key, function target, icon and
 * two text-number pairs.
 */
package com.pelmetro.homecloud.entity;

/**
 * 分类信息的实体类
 */
public class ClassifDetail {
	public String isShow;
	public String FuncType;
	public String FuncId;
	public String FuncUrl;
	public String Sort;

	public String LeftText;
	public String LeftNum;

	public String RightText;
	public String RightNum;
	public String IconsUrl;
}
