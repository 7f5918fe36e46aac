/*
 * Plain holder of three public String fields, all null until assigned.
 */
package com.pelmetro.homecloud.entity;

public class RegisterEntity {

	public String code;

	public String message;
	
	public String username;
	
	
}
