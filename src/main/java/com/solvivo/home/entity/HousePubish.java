/*
 * Serializable holder of three strings: result, message and flag.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class HousePubish implements Serializable {

	private static final long serialVersionUID = 1L;
	public String	 result,
			message,
			flag;

}
