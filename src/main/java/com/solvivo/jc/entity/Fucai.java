/*
 * Holds a category list response in which each category's selected flag is local state that starts
 * false. No serialVersionUID is declared.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class Fucai implements Serializable {
	public String errormessage;
	public int count;
	public int issuccess;
	public List<Categorylist> categorylist;

	public class Categorylist implements Serializable {
		public int categoryid;
		public String categoryname;
		public boolean selected = false;// 在BatchManageFucaiFragment的是否选择
	}
}
