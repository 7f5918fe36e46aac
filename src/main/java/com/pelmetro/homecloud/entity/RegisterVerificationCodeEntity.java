/*
 * Plain holder of two public String fields, result and message, both null until assigned.
 */
package com.pelmetro.homecloud.entity;

public class RegisterVerificationCodeEntity {

	public String result;
	
	public String message;
	
	
}
