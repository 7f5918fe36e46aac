/*
 * Named contact group, with its member count kept as a string.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;

public class ImContactGroup implements Serializable {
	public int _id;
	public String name;
	public String num_member;
	public ImContactGroup(String name, String num_member) {
		super();
		this.name = name;
		this.num_member = num_member;
	}
	public ImContactGroup() {
		super();
	}
	
}
