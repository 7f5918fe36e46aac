/*
 * Serializable list row of name, price, address and distence, each kept as a public string.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class XQListInfo implements Serializable {
	private static final long serialVersionUID = 1842820656790248058L;
	public String name;
	public String price;
	public String address;
	public String distence;

}
