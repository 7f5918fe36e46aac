/*
 * Serializable sign-in reply with result, message and signinamount, each stored as a string.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * @category 签到数据处理类
 * 
 */
public class Sign implements Serializable {

	private static final long serialVersionUID = 1;
	public String result;
	public String message;
	// 签到奖励的积分
	public String signinamount;

}
