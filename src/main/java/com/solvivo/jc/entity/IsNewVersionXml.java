/*
 * Flat holder of the two String values that IsNewVersionInfo nests under Root.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 
 * 是否要强制要求用户登出系统的实体类
 */
public class IsNewVersionXml implements Serializable {
	private static final long serialVersionUID = 1L;
	public String trainserrlogout;
	public String trainserrmsgandroidios;
}
