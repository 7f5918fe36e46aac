/*
 * Response holder with code, message and errorCode strings; the int data and total default to 0.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class EditPhotoInfo implements Serializable{
	public String code;
	public String message;
	public String errorCode;
	public int data;
	public int total;
}
