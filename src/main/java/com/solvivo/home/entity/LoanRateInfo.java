/*
 * Serializable set of loan rates per term band, each rate kept as text, plus name, name_new,
 * state, time and version strings. With no serialVersionUID declared, any field change alters the
 * JVM-derived one.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 *贷款利率
 *内容Info
 * 
 * 
 */
public class LoanRateInfo implements Serializable {
	public String commerce_1;// 商业利率：1年以内
	public String commerce_1_3;// 商业利率：1-3年
	public String commerce_3_5;// 商业利率：3-5年
	public String commerce_5_30;// 商业利率：5-30年
	public String commerce_big;// 商业利率：30年以上
	public String commerce_small;// 商业利率：30年以下
	public String name;
	public String name_new;
	public String reserve_1_5;// 公积金利率:1-5年
	public String reserve_5_30;// 公积金利率:5-30年
	public String reserve_big;// 公积金利率:30年以上
	public String reserve_small;// 公积金利率:30年以下
	public String state;
	public String time;
	public String version;
}
