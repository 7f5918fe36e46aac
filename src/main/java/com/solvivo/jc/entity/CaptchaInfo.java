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
}
