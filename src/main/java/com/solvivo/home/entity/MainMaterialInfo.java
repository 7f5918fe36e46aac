/*
 * Serializable page of a material catalogue: status and paging strings, a list of root categories
 * and a list of products. toString includes both lists through their own toString.
 */
package com.solvivo.home.entity;

import com.solvivo.jc.entity.ProductInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 主材一级分类
 * 
 * 
 */
public class MainMaterialInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String issuccess, erormessage, totalcount, keywords, rootcategoryid,
			page, pagesize;
	public List<RootcategoryInfo> rootcategories;
	/**
	 * Product entries use ProductInfo from a separate entity package.
	 */
	public List<ProductInfo> products;

	@Override
	public String toString() {
		return "MainMaterialInfo [issuccess=" + issuccess + ", erormessage="
				+ erormessage + ", totalcount=" + totalcount + ", keywords="
				+ keywords + ", rootcategoryid=" + rootcategoryid + ", page="
				+ page + ", pagesize=" + pagesize + ", rootcategories="
				+ rootcategories + ", products=" + products + "]";
	}

}
