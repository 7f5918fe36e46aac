/*
 * Holds a success flag and an error message as Strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 修改施工队工长状态
 */
public class ChangeDetailState implements Serializable {

	/**
	 * The sample is capitalised, so test it with Boolean.parseBoolean, which ignores case, rather
	 * than equals("true").
	 */
	public String issuccess;// True
	public String errormessage;// 用户修改联系人出现未知异常.

	@Override
	public String toString() {
		return "ChangeDetailState [issuccess=" + issuccess + ", errormessage="
				+ errormessage + "]";
	}

}
