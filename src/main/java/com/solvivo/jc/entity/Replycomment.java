/*
 * Holds a result string and a message string; toString prints both in brackets.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Replycomment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String message;
	@Override
	public String toString() {
		return "Replycomment [result=" + result + ", message=" + message + "]";
	}
}
