/*
 * The reply to an answer submission: a code and a message, plus Rich and Exp values, all as
 * strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class SubmitAnswer implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String message;
	public String Rich;
	public String Exp;
}
