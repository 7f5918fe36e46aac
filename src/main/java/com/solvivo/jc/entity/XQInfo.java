/*
 * Holds many descriptive strings about an estate. Equality and hashing depend on city and newcode
 * alone, so two records with the same pair count as one in hash sets and maps, even when every
 * other field differs. equals and hashCode must keep using the same fields.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class XQInfo  implements Serializable{
	private static final long serialVersionUID = 7998543283739202402L;

	public String _ID;
	public String createtime;
	public String projname;
	public String city;
	public String district;
	public String comarea;
	public String newcode;
	public String coord_x;
	public String coord_y;
	public String developer;
	public String propertymanage;
	public String qitatuurl;
	public String Round_oracle;
	public String sanjutuurl;
	public String sijutuurl;
	public String wujutuurl;
	public String yijutuurl;
	public String erjutuurl;
	public String address;
	public String swatchprice;
	public String projdesc;
	public String bustext;
	
	public String TotalDoor;	//总户数
	public String groundArea;	//规划占地面积
	public String buildcategory;//建筑类别
	public String buildingdes;//建筑说明
	public String hospital;
	public String college;
	
	public String nurseryschool;//周围幼儿园
	public String postoffice;
	public String highschool;
	public String market;
	public String dimension;
	public String layout;
	public String property;
	
	public String carinfo;
	public String other;
	
	public String virescencerate;
	public String type;
	public String purposeArea;
	public String HouseFeature;
	public String PROPERTYADDITION;
	public String PartTotalDoor;
	
	public String projtype;
	public String item;

	@Override
	public int hashCode() {
		// Standard 31-multiplier mix. Starting from 1, city's hash is folded in first, then
		// newcode's, and a null contributes 0. For example, with both fields null: 31*1+0 = 31,
		// then 31*31+0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((newcode == null) ? 0 : newcode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain XQInfo, even
		// with the same city and newcode.
		if (getClass() != obj.getClass())
			return false;
		XQInfo other = (XQInfo) obj;
		// Null-aware comparison: two nulls match, but null against a value does not. newcode below
		// follows the same rule.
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
