/*
 * One day-and-count pair, both held as strings.
 */
package com.pelmetro.homecloud.entity;

public class CustomerStastic
{
	//日期
	public String Day;
	
	//当前日期客户数
	public String Count;

}
