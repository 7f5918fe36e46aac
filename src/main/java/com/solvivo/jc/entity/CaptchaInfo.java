package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 发送验证码的类
 *
 */
public class CaptchaInfo implements Serializable {
	/** 错误的时候的信息****/
	public String errormessage;
	/** 是否成功***/
	public String issuccess;
	/** 发送结果的提示（H 的验证码接口，如“发送成功”） */
	public String msg;
}
