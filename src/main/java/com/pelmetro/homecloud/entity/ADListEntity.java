/*
 * Holds orders: Message, a numeric Result and TotalCount, and Data listing each order's id with
 * its start and end times as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告列表Entity
 *
 */
public class ADListEntity implements Serializable{
	public String Message;
	public long Result;
	public long TotalCount;
	
	public List<orderEntity> Data;
	
	public class orderEntity implements Serializable{
		public String OrderId;
		public String StartTime;
		public String EndTime;
	}
}
