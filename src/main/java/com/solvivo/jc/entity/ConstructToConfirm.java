/*
 * Holds the result of one confirmation request: an int success flag, an error message, the voucher
 * template, the descriptions and confirmid. A toString prints all six fields.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ConstructToConfirm implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ataccepncedesc;//验收的说明
	public String confirmid;//用户提交确认凭证的信息的id
	public String errormessage;//返回的错误信息
	public int issuccess;
	public String templateurl;//凭证模板图片
	public String voucherdesc;//凭证的说明
	@Override
	public String toString() {
		return "ConstructToConfirm [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", templateurl=" + templateurl
				+ ", voucherdesc=" + voucherdesc + ", ataccepncedesc="
				+ ataccepncedesc + ", confirmid=" + confirmid + "]";
	}

}
