package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 主材产品: 编号、品牌、风格、所属小类、供货天数与单价; number 与 isSelect 为页面上的选购数量与是否选中
 */
public class MaterialProduct implements Serializable {
	public String id;
	public String BrandName;
	public String Style;
	public String SubCategoryName;
	public String SupplyDays;
	public String price;
	public String number;
	public boolean isSelect;
}
