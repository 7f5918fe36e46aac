/*
 * Plain serializable record of one bank entry, with every field kept as a String, including id and
 * showorder.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 获取可以支持的银行类表
 *
 */
public class GetBankList_V1 implements Serializable{
	private static final long serialVersionUID = 1L;
	public String	code	;
	public String	icon	;
	public String	id	;
	public String	name	;
	public String	showorder	;
	
}
