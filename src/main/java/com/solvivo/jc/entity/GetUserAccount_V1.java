/*
 * Account-info response that holds servertime, message and content as raw Strings and does no
 * parsing of content.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 用户账户信息
 * 
 */
public class GetUserAccount_V1 implements Serializable{
	private static final long serialVersionUID = 1L;
	public String servertime	
;
	public String message
	;
	public String content
	;
	
}
