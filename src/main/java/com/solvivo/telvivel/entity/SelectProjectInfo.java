package com.solvivo.telvivel.entity;

/**
 * Project selection reply; every value, including the counts and times, is a string.
 */
public class SelectProjectInfo {
	/** 返回的采用json数据 */
	public String result;
	/** 返回消息 */
	public String message;
	/** 项目名称 */
	public String projectName;
	/** 城市名称 */
	public String city;
	/** 模板ID */
	public String id;
	/** 合作方案开始时间 */
	public String begainTime;
	/** 合作方案结束时间 */
	public String endTime;
	/** 最新动态--改变交易状态 */
	public String newcode;
	/** 交易状态模板--已认购-认购时间 */
	public String chengjiaocount;
	/** 交易状态模板--已下定客户数量 */
	public String ordercount;
	/** 交易状态模板--已成交客户数量 */
	public String bankacount;
	/** 获取费用方案结构 */
	public String chargePattern;
}
