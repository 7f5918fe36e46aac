package com.pelmetro.homecloud.entity;

/**
 * 二级分类实体
 *
 */
public class ActionGroupInfo {
	/**
	 * Every field is a string, including OrderNum and IsOpen, so ordering and flag checks need
	 * parsing.
	 */
	public String OrderNum;//顺序
	public String ActionGroupCode;//编号
	public String ActionGroupName;//名称
	public String MobileIconUrl;//图标
	public String MobileQuickLinkUrl;//链接
	public String IsOpen;//是否开放
}
