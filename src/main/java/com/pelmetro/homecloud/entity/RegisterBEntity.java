/*
 * Plain holder of a list of Integer values and a single Integer type field that may be null.
 */
package com.pelmetro.homecloud.entity;

import java.util.List;

public class RegisterBEntity {

	public List<Integer> identityType;
	public Integer type;
	
	
}
