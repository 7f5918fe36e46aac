/*
 * Serializable holder of three public String fields, with no methods.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 支付回调实体类
 */
public class CommonPayResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String message;
	public String servertime;
	public String content;
}
