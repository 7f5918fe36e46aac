package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * Reply of the version check: code "100" with a new version name, its download url, size and
 * description.
 */
public class Upgrade implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String newversion;
	public String url;
	public String size;
	public String describe;
}
