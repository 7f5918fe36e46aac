/*
 * Paging and status values for a designer list, all held as Strings; no serialVersionUID is
 * declared.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * @Title: DesignerBag.java
 * @Package com.solvivo.jc.entity
 */
public class DesignerBag implements Serializable {
	public String totalcount;
	public String page;
	public String cityname;
	public String errormessage;
	public String issuccess;
	public String pagesize;

}
