/*
 * Serializable pair of public strings, issuccess and errormessage, with no setters; toString shows
 * both values in brackets.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class QiangResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String issuccess;
	public String errormessage;
	
	@Override
	public String toString() {
		return "QiangResult [issuccess=" + issuccess + ", errormessage="
				+ errormessage + "]";
	}
}
