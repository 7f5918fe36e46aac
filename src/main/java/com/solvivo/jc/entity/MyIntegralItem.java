/*
 * Serializable points entry whose Percent and IsFreshFlowers stay Strings, unlike the int percent
 * in IntegralDetailResut.IntegralDetail. toString prints all six fields in declaration order.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 我的积分子条目entity类
 * 
 */
public class MyIntegralItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Identity;
	public String ReaName;
	public String LastModifyTime;
	public String IsFreshFlowers;
	public String Percent;
	public String FlowersStr;

	@Override
	public String toString() {
		return "MyIntegralItem [Identity=" + Identity + ", ReaName=" + ReaName
				+ ", LastModifyTime=" + LastModifyTime + ", IsFreshFlowers="
				+ IsFreshFlowers + ", Percent=" + Percent + ", FlowersStr="
				+ FlowersStr + "]";
	}

}
