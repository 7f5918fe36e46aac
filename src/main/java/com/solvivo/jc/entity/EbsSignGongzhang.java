/*
 * Has the same field set as EbsSignDesigner except gongzhangid, yet the two classes share no type,
 * so neither can stand in for the other.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class EbsSignGongzhang implements Serializable {
	private static final long serialVersionUID = 1L;
	public String soufunid;           
	public String soufunname;   
	public String rename;
	public String tel;
	public String gongzhangid;   
	public String  tel400;                    
	public String  logo;
	
}
