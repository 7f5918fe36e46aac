/*
 * Wallet-state response with an int result code, a message and eight more values, such as the
 * refresh counts, all kept as Strings. The class declares no serialVersionUID, so Java derives one
 * from the class shape, and adding or removing a field changes it. toString prints result first,
 * ahead of msg.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 工长端---营销后台我的钱包--刷新等等状态
 *
 */
public class GongZhangPayState implements Serializable {
	public String msg;
	public String paytype;
	public String isvip;
	public String guaranteecerttype;
	public String guaranteecert;
	public String identitycerttype;
	public String identitycert;
	public String refreshnum;
	public String leftrefreshnum;
	public int result;
	@Override
	public String toString() {
		return "GongZhangPayState [result=" + result + ", msg=" + msg
				+ ", paytype=" + paytype + ", isvip=" + isvip
				+ ", guaranteecerttype=" + guaranteecerttype
				+ ", guaranteecert=" + guaranteecert + ", identitycerttype="
				+ identitycerttype + ", identitycert=" + identitycert
				+ ", refreshnum=" + refreshnum + ", leftrefreshnum="
				+ leftrefreshnum + "]";
	}
	
	
}
