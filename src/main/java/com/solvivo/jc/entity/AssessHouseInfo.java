package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Input for a house valuation; numeric values are strings, so an absent value must be replaced by
 * the defaults noted on each field.
 */
public class AssessHouseInfo implements Serializable {
	public String _id;// 楼盘标识
	public String city;// 城市名称
	public String Date;// 成交日期
	public String mright;// 所有者人数：默认为3人
	public String Price;// 成交价格 数字：默认0，单位：元/平
	public String projname;// 楼盘名称
	public String projectAddress;// 楼盘地址
	public String room ;// 室：数字：默认室为0
	public String hall;// 厅：数字：默认厅为0
	public String forward;// 户型类别：楼盘房屋的朝向：默认为南北，其他：东，南，西，北，东南，西南，西北，东北
	public String newcode;
	public String buildarea;
	public String buildDate;// 建成时间
	public String swatchprice;
	public String floor;// 楼层
	public String totalPric;//总价
	public String purpose;//用途
	public String currentproj;//是否期房
}
