/*
 * Holds one case record as public fields: name, number, layout, style, area, budget, price,
 * picture and share links, city data and weekly views. All of them are strings except checked, the
 * boolean selection flag.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 案例数据实体类
 * 
 */
public class Case implements Serializable {
	/**
	 * Fixed serialization version id; changing it stops Case objects serialized before the change
	 * from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/**区域**/
	public String area;
	/**案例名称**/
	public String casename;
	/**案例编号**/
	public String caseno;
	/**户型**/
	public String caseroomname;
	/**案例风格**/
	public String casestyle;
	/**判断是否选中**/
	public boolean checked;
	/** 城市编码 **/
	public String cityid;
	/** 城市名称 **/
	public String cityname;
	/** 城市拼音 **/
	public String citypy;
	/**判断是否可以刷新**/
	public String isrefresh;
	/**最后修改时间**/
	public String lastmodifiedtime;
	/**图片地址**/
	public String picurl;
	/**报价**/
	public String price;
	/**楼盘名称**/
	public String realestate;
	/**分享链接**/
	public String shareurl;
	/**这周浏览量**/
	public String weekhit;
	/**预算**/
	public String yusuan;

	@Override
	public String toString() {
		// The summary leaves out cityid, cityname and citypy, so those three never appear in this
		// text.
		return "Case [caseno=" + caseno + ", casename=" + casename
				+ ", weekhit=" + weekhit + ", lastmodifiedtime="
				+ lastmodifiedtime + ", isrefresh=" + isrefresh
				+ ", realestate=" + realestate + ", caseroomname="
				+ caseroomname + ", area=" + area + ", casestyle=" + casestyle
				+ ", yusuan=" + yusuan + ", checked=" + checked + ", price="
				+ price + ", picurl=" + picurl + ", shareurl=" + shareurl + "]";
	}

}
