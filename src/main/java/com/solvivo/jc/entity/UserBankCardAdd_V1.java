/*
 * Serializable holder for three strings (message, content and servertime), with no logic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class UserBankCardAdd_V1 implements Serializable {

	private static final long serialVersionUID = 1L;
	public String message;
	public String content;
	public String servertime;
}
