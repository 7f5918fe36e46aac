/*
 * Wraps a reply whose only content is the message string.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class VerifyCodeInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String message;
}
