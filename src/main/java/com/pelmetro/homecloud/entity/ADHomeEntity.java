/*
 * Holds a reply whose data pairs yesterday's key ad figures with a city rank; every value is a
 * string, so counts and percentages must be parsed by the caller.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ADHomeEntity implements Serializable{
	public String msg;
	public String status;
	public Data data;
	
	/**
	 * An inner class, not a static one, so each Data needs an enclosing ADHomeEntity instance.
	 */
	public  class Data implements Serializable{
		public YesterdayKeyData yesterdayKeyData;
		public Rank rank;
	}
	
	public  class YesterdayKeyData implements Serializable{
		public String adExpPerc;//广告曝光量同比
		public String adClickPerc;//广告点击量同比
		public String detailPerc;//详情页开同比
		public String userPerc;//被查看用户数同比
		public String adExpNum;//昨日广告曝光量
		public String adClickNum;//昨日广告点击量
		public String detailNum;//昨日详情页开量
		public String userNum;//昨日被查看用户数
	}
	
	public  class Rank implements Serializable{
		public String city;//			城市
		public String perc;//			超过城市广告主user比例
		public String rank;//			排名名次
	}
}
