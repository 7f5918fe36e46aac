package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 房币充值下单的请求体(Gson 转成 json)
 */
public class RechargeJsonEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int coincount;
	private String cointype;
	private String title;
	private String description;
	private String paytype;
	private String trade_type;
	private String biz_id;
	private String cityname;
	private String groupname;
	private String source;
	public void setCoincount(int coincount) {
		this.coincount = coincount;
	}
	public void setCointype(String cointype) {
		this.cointype = cointype;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}
	public void setBiz_id(String biz_id) {
		this.biz_id = biz_id;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
