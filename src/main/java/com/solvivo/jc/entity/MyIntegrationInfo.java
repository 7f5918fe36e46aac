/*
 * Points response that keeps mypercent as a String beside an int isSuccess. toString labels it
 * MyPercent and prints it first.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class MyIntegrationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String errorMessage;
	public int isSuccess;
	public String mypercent;

	@Override
	public String toString() {
		return "MyIntegrationInfo [MyPercent=" + mypercent + ", isSuccess="
				+ isSuccess + ", errorMessage=" + errorMessage + "]";
	}

}
