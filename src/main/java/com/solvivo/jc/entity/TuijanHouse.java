/*
 * A reply holding result, message, checkids and root, all as strings that stay null until set.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class TuijanHouse implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	public String checkids;
	public String root;
}
