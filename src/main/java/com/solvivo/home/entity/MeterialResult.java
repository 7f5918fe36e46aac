/*
 * Result triple of success flag, error message and total money, all Strings. Serializable with no
 * explicit serialVersionUID.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class MeterialResult implements Serializable {
	public String issuccess,erormessage,totalmoney;

	@Override
	public String toString() {
		return "MeterialResult [issuccess=" + issuccess + ", erormessage="
				+ erormessage + ", totalmoney=" + totalmoney + "]";
	}
	
}
