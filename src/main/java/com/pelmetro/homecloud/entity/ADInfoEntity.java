/*
 * Holds a status, a message and a list of ads, each with a link, a picture and a title.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告
 *
 */
public class ADInfoEntity implements Serializable{
	public String status;//success    是否成功【true|false】
	public String message;//message    提示
	
	public List<ADInfo> data;
	
	public class ADInfo implements Serializable{
		public String LinkWap;
		public String Pic;
		public String Title;
	}
}
