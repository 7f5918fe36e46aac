/*
 * Serializable house-type option that pairs a typeid with a name, both Strings, and prints them
 * together in toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 房子类型bean类
 * 
 */
public class HouseTypeInfo implements Serializable{
	private static final long serialVersionUID = -4806272061445940799L;
	public String	typeid	;
	public String	name	;

	@Override
	public String toString() {
		return "HouseTypeInfo [typeid=" + typeid + ", name=" + name + "]";
	}	
}
