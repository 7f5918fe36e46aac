/*
 * Reply to a password or registration request with a success flag, user name and id, and error
 * text.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class PassWordorRegisterResult implements Serializable {
	/* 是否成功 */
	public String issuccess;
	/* 用户名字 */
	public String soufunname;
	/* 错误信息 */
	public String errormessage;
	public String ishas4s;
	/* 用户soufun的id */
	public String soufunid;
	
	
	@Override
	public String toString() {
		// ishas4s is left out of the printed text.
		return "PassWordorRegisterResult [issuccess=" + issuccess
				+ ", soufunname=" + soufunname + ", errormessage="
				+ errormessage + ", soufunid=" + soufunid + "]";
	}

	

}
