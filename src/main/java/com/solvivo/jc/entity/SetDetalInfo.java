/*
 * Holds the reply to a single request as two strings; result is text and must be compared as a
 * string, not as a number.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class SetDetalInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String result;//是否需要深度： 0表示不需要，1表示需要
	public String msg;//如果失败，显示失败内容。
}
