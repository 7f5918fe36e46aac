/*
 * Money response of two Strings and a Content object. toString appends content, so that part of
 * the text comes from Content's own toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class MyMoneyResult implements Serializable {
	public String servertime;
	public String message;
	public Content content;
	@Override
	public String toString() {
		return "MyMoneyResult [servertime=" + servertime + ", message="
				+ message + ", content=" + content + "]";
	}

}
