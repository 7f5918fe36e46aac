/*
 * Paging and total-amount figures, all stored as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

 public class ListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String AllMoney;
	public String CurrentSize;
	public String PageIndex;
	public String PageSize;
}
