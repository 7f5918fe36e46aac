package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Holds separate states for the business and for the platform; SolvivoState is the only int field.
 */
public class BusinessState implements Serializable {
	private static final long serialVersionUID = 1L;
	public String isSuccess;
	public String errormessage;
	public String state;
	public String content;
	public String businessContent;
	public String solvivoContent;
	public int SolvivoState;
}
