/*
 * Describes one property project as public string fields covering location, price, layout, nearby
 * facilities, coordinates and image URLs. equals and hashCode both read only city and newcode, so
 * two instances with the same pair count as one project in a HashSet or HashMap whatever their
 * other fields hold.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class XQInfo implements Serializable {
	private static final long serialVersionUID = 7998543283739202402L;
	public String city; //项目所属城市
	public String newcode; //项目newcode
	public String _ID; //项目对应到表的_ID
	public String TotalDoor; //项目总户数
	public String swatchprice; //项目售价
	public String projname; //项目名称
	public String buildingdes; //项目描述
	public String type; //项目户型
	public String item; //项目楼盘类型
	public String bustext; //项目楼盘关注量
	public String market; //项目是否有营销中心
	public String address; //项目楼盘地址
	public String district; //项目所属区域
	public String Round_oracle; //项目方圆
	public String buildcategory;   //项目物业类型
	public String createtime; //项目添加的时间
	public String layout; //项目户型简介
	
	public String HouseFeature; //项目楼盘特色
	public String developer; //项目开发商
	public String property;
	public String propertymanage; //项目物业管理
	public String erjutuurl;
	public String sanjutuurl;
	public String sijutuurl;
	public String qitatuurl;
	public String projtype; //项目类型
	public String projdesc; //项目简介
	public String postoffice; //邮局
	public String nurseryschool; //幼儿园 (周边配套)
	public String highschool; //中学 (周边配套)
	public String college; //大学 (周边配套)
	public String hospital; //医院 (周边配套)
	public String other;  //其它
	public String wujutuurl;
	public String purposeArea;    //住宅面积
	public String dimension;
	public String comarea;
	public String carinfo;
	public String groundArea;
	public String coord_x; //经度
	public String coord_y; //纬度
	public String PartTotalDoor; //局部户数
	public String PROPERTYADDITION;
	public String yijutuurl;
	public String virescencerate; //绿化率
	
	/**
	 * Folds in city, then newcode, with multiplier 31 and 0 for null: city null and newcode "A"
	 * yield 31*(31*1+0)+65 = 1026.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((newcode == null) ? 0 : newcode.hashCode());
		return result;
	}
	/**
	 * The getClass comparison keeps subclasses from matching, and null fields match only null.
	 * Using the same two fields as hashCode keeps equal objects hashing alike. Leave city and
	 * newcode unchanged while an instance sits in a hash-based collection.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XQInfo other = (XQInfo) obj;
		if (city == null) {
			if (other.city != null)
				return false;
		} else if (!city.equals(other.city))
			return false;
		if (newcode == null) {
			if (other.newcode != null)
				return false;
		} else if (!newcode.equals(other.newcode))
			return false;
		return true;
	}
}
