package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 项目首页统计（xft/StatisticsFirst/Index 等）：success 为 "true" 表示成功，msg 为说明
 */
public class StatisticsFirstEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String success;
	public String msg;
	public String ProductImg;
	public String CloudName;
	public String ServiceReportUrl;
	public String DtBegin;
	public String DtEnd;
	public String LastDays;
	public String Notice;
	public String ContractUrl;
	public String ContractText;
	public String OrderID;
	/** 多个订单 */
	public List<OrderInfo> OrderInfoList;
	/** 统计项 */
	public List<HomeItemEntity> StatisticsItemList;
	/** 图表项 */
	public List<ChartItemEntity> ChartItemList;

	public List<HomeItemEntity> getItemList() {
		return StatisticsItemList;
	}

	public List<ChartItemEntity> getChartItemList() {
		return ChartItemList;
	}

	/** 订单：云名称与服务起止日期 */
	public static class OrderInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String OrderID;
		public String CloudName;
		public String DtBegin;
		public String DtEnd;
	}

	/** 统计项：名称与数值 */
	public static class HomeItemEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		public String ItemName;
		public String ItemValue;
	}

	/** 图表项：名称与数值（百分比，如 "42.5%"） */
	public static class ChartItemEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		public String ChartItemName;
		public String ChartItemValue;
	}
}
