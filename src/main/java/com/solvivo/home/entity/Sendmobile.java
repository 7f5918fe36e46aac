/*
 * Serializable reply carrying issuccess, errormessage and mobilecheckcode, each kept as a public
 * string.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 随机验证码重新发送bean
 * 
 *
 */
public class Sendmobile implements Serializable {

	private static final long serialVersionUID = 1;
	public String issuccess;
	public String errormessage;
	public String mobilecheckcode;
	
}
