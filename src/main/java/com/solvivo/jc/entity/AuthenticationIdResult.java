package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable reply wrapping the server time, a message and an AuthenticationContent, whose own
 * toString output is nested in this one's.
 */
public class AuthenticationIdResult implements Serializable{
	public String servertime, message;
	public AuthenticationContent content;
	@Override
	public String toString() {
		return "MyMoneyResult [servertime=" + servertime + ", message="
				+ message + ", content=" + content + "]";
	}
}
