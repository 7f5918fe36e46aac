/*
 * Serializable publisher profile of four free-text Strings. WorkYear and WorkAge are both Strings,
 * so neither is checked against or computed from the other, and toString prints all four.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 发布者必须配备自己的一份小资料。 这份资料是供买家参考，能够在和楼盘信息无关的情况下，让买家可以了解发布者的经验能力联络方式，降低因为买家不认识发布者可能导致的犹豫不决。
 * 
 */
public class Introduction implements Serializable {

	private static final long serialVersionUID = 1L;
	public String WorkYear;
	public String WorkAge;
	public String Team;
	public String Ability;
	@Override
	public String toString() {
		return "Introduction [WorkYear=" + WorkYear + ", WorkAge=" + WorkAge
				+ ", Team=" + Team + ", Ability=" + Ability + "]";
	}
	
	
}
