/*
 * Serializable holder of two public strings, issuccess and errormessage, both of which toString
 * prints in bracketed form.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class AddPotential implements Serializable {

	private static final long serialVersionUID = 1L;
	public String issuccess;
	public String errormessage;
	


	@Override
	public String toString() {
		return "AddPotential [issuccess=" + issuccess + ", errormessage="
				+ errormessage + "]";
	}
	
	

}
