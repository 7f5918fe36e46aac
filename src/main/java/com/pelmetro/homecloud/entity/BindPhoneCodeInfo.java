/*
 * Holds a code-sending reply: reason, sent flag, result, message, tip and math-code flag, all
 * strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**绑定手机给两个手机发送验证码Model
 * 
 *
 */
public class BindPhoneCodeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String error_reason;
	public String issent;
	public String return_result;
	public String Message;
	public String Tip;
	public String isshowmathcode;

}
