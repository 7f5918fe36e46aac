/*
 * Refresh outcome made of an int result code and a message, both printed by toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 工长宝刷新结果
 *
 */
public class GongzhangRefreshInfo implements Serializable {

	public int result;
	public String msg;

	@Override
	public String toString() {
		return "GongzhangRefreshInfo [result=" + result + ", msg=" + msg + "]";
	}

}
