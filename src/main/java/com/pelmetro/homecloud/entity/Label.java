/*
 * Tag made of an id and a name.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Label implements Serializable {

	private static final long serialVersionUID = 1L;

	public String lableid;

	public String lablename;

	/**
	 * Prints both fields, showing a null field as "null", for logs and debugging.
	 */
	@Override
	public String toString() {
		return "Label [lableid=" + lableid + ", lablename=" + lablename + "]";
	}

}
