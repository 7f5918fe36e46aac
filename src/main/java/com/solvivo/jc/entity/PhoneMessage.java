/*
 * Phone request reply with a status string and message; the message key is errormsg, not
 * errormessage.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class PhoneMessage implements Serializable {
//"issuccess" = 0;
//"errormsg" = "成功";
	
	public String issuccess;
	public String errormsg;
}
