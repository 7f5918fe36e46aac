/*
 * Serializable holder of a single avatar String and nothing else.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 获取头像
 *
 */
public class LogoUrl implements Serializable{
	private static final long serialVersionUID = 1L;
	public String	avatar;	
}
