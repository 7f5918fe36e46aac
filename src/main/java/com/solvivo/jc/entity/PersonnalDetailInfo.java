/*
 * Minimal reply carrying a success flag, error text and the user's level, all strings; toString
 * prints all three.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class PersonnalDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String issuccess;
	public String errormessage;
	public String userlevel;

	@Override
	public String toString() {
		return "PersonnalDetailInfo [issuccess="
				+ issuccess + ", errormessage=" + errormessage
				+ ", userlevel=" + userlevel + "]";
	}

	

	
	
}
