package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Search response; data holds the result counts and hit list, all as strings.
 */
public class AuthResultEntity implements Serializable {

	

	public String errorCode;//错误代码

	public String message;//message
	public String code;

	public String total;//total
	public String totalPage;//totalPage
	public BData data;
	
	
	/**
	 * Non-static inner classes need an outer instance unless a reflective mapper creates them.
	 */
	public class BData implements Serializable{
		public String allResultNum;//所有符合结果的数量
		public String hitcount;//符合当前条件显示的结果数量  hitcount
		public List<BHit> hit;//hit
	}
	
	public class  BHit implements Serializable{
		public String name;//小区名称  name
		public String aliasnames;//别名  aliasnames
		public String mainnames;
		public String address;//地址  address
		public String newcode;//小区新编码  newcode
		public String houseurl;
		public String comarea;//商圈  comarea
		public String purpose;//使用用途  purpose
		public String district;//区域  district
		public String city;//城市  city
		public String title;//标题  title
	}
}
