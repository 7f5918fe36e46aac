/*
 * Holds one entry's text and an int picid, which defaults to 0.
 */
package com.solvivo.jc.entity;

public class TopPopBean {
	private static final long serialVersionUID = 6548951L;
	public String itemText;
	public int picid;

}
