/*
 * Serializable holder of one servertime value, kept as text with no parsing. toString prints it.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/*
 * 得到当前服务器的时间
 */
public class GetServerTime implements Serializable {
	private static final long serialVersionUID = 1L;
	public String servertime;

	@Override
	public String toString() {
		return "GetServerTime [servertime=" + servertime + "]";
	}
}
