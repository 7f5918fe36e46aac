/*
 * Holds one child permission as five public strings: description, level, name, pname and status.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 子权限的实体类
 * 
 */
public class ChildPowers implements Serializable {
	private static final long serialVersionUID = 4772911358887821240L;
	public String description;
	public String level;
	public String name;
	public String pname;
	public String status;
}
