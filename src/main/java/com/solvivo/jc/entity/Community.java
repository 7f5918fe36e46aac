/*
 * Holds one community's listing data as public strings: address and coordinates, project code and
 * name, sale and rent prices and counts, and deal volumes. It also holds store ids, names, logos,
 * hotlines, phones and paid flags for the second-hand, rental and commercial lines.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 小区实体类
 * 
 */
public class Community implements Serializable {
	private static final long serialVersionUID = 1L;

	public String address;
	/**
	 * Nothing here derives allcount from esfnum and rentnum, so it is read exactly as delivered.
	 */
	public String allcount;// '正在出租和正在出售的总房源个数',
	public String bbs;
	public String category;
	public String city;
	public String comarea;
	/**
	 * coordx and coordy are strings, so callers must parse them before any numeric use.
	 */
	public String coordx;
	public String coordy;
	public String coverimg;
	public String district;
	public String domain;
	public String encity;
	public String esfhotLine;// '二手房400电话',
	public String esfispay;// '二手房是否收费',
	public String esfmobile;// '二手房客服电话',
	public String esfnum;// '二手房在售数量',
	public String esfshopid;// '二手房我的店铺id',
	public String esfshopname;// '二手房我的店铺名称',
	public String finishdate;
	public String mendianid;
	public String mendianlogo;
	public String mendianname;
	public String monthadd;// '本月成交量',
	public String monthaddRent;
	public String price;
	public String priceRent;
	public String projcode;
	public String projname;// eg: 'xxxx小区'
	public String purpose;
	// 出租
	public String rentnum;
	public String sefshoplogo;
	public String shangyhotLine;// '商用400电话',
	public String shangyispay;// '商用是否收费',
	public String shangymobile;// '商用客服电话',
	public String shangyshopid;// '商用我的店铺id',
	public String shangyshoplogo;// '商用我的店铺logo',
	public String shangyshopname;// '商用我的店铺名称',
	public String traffic_other;
	public String yearadd;// '今年成交量',
	public String zfshopid;// '出租我的店铺id',
	public String zfshoplogo;// '出租我的店铺logo',
	public String zfshopname;// '出租我的店铺名称',
	public String zuhotLine;// '租房400电话',
	public String zuispay;// '租房是否收费',
	public String zumobile;// '租房客服电话',
}
