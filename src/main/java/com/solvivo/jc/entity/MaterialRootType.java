/*
 * Top-level material category that owns a list of MaterialSubType children. The fields are public
 * and are also wrapped by getters and setters, so both routes read and write the same values.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 建材主类型
 * 
 */
public class MaterialRootType implements Serializable {
	public String rootcategoryname; // "建材主类型",
	public String rootcategoryid; // 1
	public List<MaterialSubType> subcategoryList;

	public String getRootcategoryname() {
		return rootcategoryname;
	}

	public void setRootcategoryname(String rootcategoryname) {
		this.rootcategoryname = rootcategoryname;
	}

	public String getRootcategoryid() {
		return rootcategoryid;
	}

	public void setRootcategoryid(String rootcategoryid) {
		this.rootcategoryid = rootcategoryid;
	}

	public List<MaterialSubType> getSubcategoryList() {
		return subcategoryList;
	}

	/**
	 * Stores the given list reference itself, so later changes to that list also show up here.
	 */
	public void setSubcategoryList(List<MaterialSubType> subcategoryList) {
		this.subcategoryList = subcategoryList;
	}

}
