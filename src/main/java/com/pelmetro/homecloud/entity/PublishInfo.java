/*
 * Collects six status strings a response may carry: three code-like and three message-like values.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class PublishInfo implements Serializable{

	public String rescode;
	
	public String resmsg;
	
	public String code;
	
	public String msg;
	
	public String message;
	
	public String result;
}
