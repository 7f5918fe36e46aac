/*
 * Reply to confirming a new client, with a success flag, a failure reason and a visit id, all
 * strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class NewAddClientConfirm implements Serializable {

	private static final long serialVersionUID = 1L;

	/* 是否成功 0或1*/
	public String issuccess;
	/* 失败原因 */
	public String errormessage;
	/* 拜访id*/
	public String sendid;
	
	
	@Override
	public String toString() {
		// sendid is left out, so logged text shows only the flag and the error.
		return "NewAddClientConfirm [issuccess=" + issuccess
				+ ", errormessage=" + errormessage + "]";
	}

	
}
