package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 置业顾问效果jsonmodel
 *
 */
public class AgentEffectEntity implements Serializable{
	
	
	/**
	 * Consultant effect response; success and status both carry true or false as strings.
	 */
	public String AgentPassportID;//置业顾问userID   userid
	public String success;//是否成功【true|false】  success
	public String status;//是否成功【true|false】
	public String code;//错误代码
	public String msg;//错误信息
	
	public List<ItemTitle> ChartItemList;//表项列表 ChartItemList
	
	/**
	 * Non-static inner class holding one chart row as name and value strings.
	 */
	public class ItemTitle implements Serializable{
		public String ChartItemName;//表项名称		ChartItemName
		public String ChartItemValue;//表项值			 ChartItemValue
	}
	
}
