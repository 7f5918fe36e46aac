/*
 * Holds one deal-board record as public string fields, turns its period type into a one-character
 * display label, and fills blank fields with a placeholder before display.
 */
package fang.transaction.entity;

import com.pelmetro.homecloud.utils.StringUtils;

import java.io.Serializable;

public class DealBoardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Time;//月度时间
	public String Type;//日周月
	public String Week;//xx月第x周
	public String DealAmount;//交易均价
	public String Price;//成交底价
	public String DealMonthAdd;//价格月度环比变化率
	public String PriceMonthAdd;//成交底价月度环比变化率
	public String dealDateInfo;//交易均价的日期范围
	public String priceDateInfo;//成交底价的日期范围
	
	/**
	 * Returns the label for "day", "week" or "month" and "" for any other value; a null Type
	 * throws, because equals is called on it.
	 */
	public String getLabel(){
		if(Type.equals("day")){
			return "日";
		}else if(Type.equals("week")){
			return "周";
		}else if(Type.equals("month")){
			return "月";
		}else{
			return "";
		}
	}
	
	/**
	 * Only these five fields get "--"; Time, Type, Week and DealAmount stay as received.
	 */
	public void formatData(){
		if (StringUtils.isNullOrEmpty(DealMonthAdd))
			DealMonthAdd = "--";
		if (StringUtils.isNullOrEmpty(Price))
			Price = "--";
		if (StringUtils.isNullOrEmpty(PriceMonthAdd))
			PriceMonthAdd = "--";
		if (StringUtils.isNullOrEmpty(dealDateInfo))
			dealDateInfo = "--";
		if (StringUtils.isNullOrEmpty(priceDateInfo))
			priceDateInfo = "--";
	}
}
