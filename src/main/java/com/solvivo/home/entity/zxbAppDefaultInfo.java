package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * zxbAppDefault's answer: whether the gj account has passed ("0" or not) and how many orders wait
 * to be taken.
 */
public class zxbAppDefaultInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String isgjpass;
	public String waitqiangcount;
}
