/*
 * Serializable bundle of image URL and detail arrays with one shared description; nothing ties the
 * two arrays' lengths together.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Photo implements Serializable {

	private static final long serialVersionUID = 3518489100918401256L;
	public String[] urls;
	public String[] details;
	public String describe;
}
