/*
 * Reply with a success flag and error text, plus an unread-message count that is static, so every
 * instance shares one value.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Notifybean implements Serializable{
	private static final long myConstruSiteUID = -64367325684264237L;
	/* 标识存储结果  0和1*/
	public String issuccess;
	/* 错误信息 */
	public String errormessage;
	/* 未读消息数*/ 
	public static String count;
	
	
	
	
	@Override
	public String toString() {
		// count is read from the class, not the instance, so two replies print the same number.
		return "Notifybean [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", pagesize=" + count + "]";
	}

	
}
