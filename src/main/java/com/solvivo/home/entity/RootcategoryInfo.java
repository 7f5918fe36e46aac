/*
 * Serializable pair of a root category id and a category name, both public strings, printed
 * together by toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 
 * 线上订货
 */
public class RootcategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String rootcategoryid;
	public String categoryname;

	@Override
	public String toString() {
		return "RootcategoryInfo [rootcategoryid=" + rootcategoryid + ", categoryname=" + categoryname + "]";
	}
}
