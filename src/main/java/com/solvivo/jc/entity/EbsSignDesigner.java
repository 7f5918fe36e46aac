/*
 * Contact card for a signed designer: ids, names, phone numbers and a logo, all Strings with no
 * logic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class EbsSignDesigner implements Serializable {
	private static final long serialVersionUID = 1L;
	public String soufunid;           
	public String soufunname;   
	public String rename;
	public String tel;
	public String designerid;   
	public String  tel400;                    
	public String  logo;
	
}
