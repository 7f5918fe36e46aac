/*
 * Serializable label made of a lableid and a lablename, both Strings, which toString prints
 * together.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 
 * 标签实体类
 */
public class Label implements Serializable {

	private static final long serialVersionUID = 1L;
	public String lableid;
	public String lablename;
	@Override
	public String toString() {
		return "Label [lableid=" + lableid + ", lablename=" + lablename + "]";
	}
	
}
