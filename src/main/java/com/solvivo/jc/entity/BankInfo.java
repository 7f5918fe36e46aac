package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable bank entry holding id, name, code, icon and display order, all as strings.
 */
public class BankInfo implements Serializable {
	private static final long serialVersionUID = 5679239144254918248L;
	public String id;
	public String name;
	public String code;
	public String icon;
	public String showorder;
}
