/*
 * Holds one site activity or visit record as seven public strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 工地活动或者工地回访的实体类
 * 
 */
public class ConstructionSite implements Serializable {
	private static final long serialVersionUID = 7350351761282568457L;

	public String city;
	public String createtime;
	public String linkname;
	public String mobile;
	public String soufunid;
	public String soufunname;
	public String source;

	@Override
	public String toString() {
		// Delegates to Object.toString, so it prints the class name and hash code, not field
		// values.
		return super.toString();
	}
}
