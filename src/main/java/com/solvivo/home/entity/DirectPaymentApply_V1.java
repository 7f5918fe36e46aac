/*
 * Serializable message record with three String fields and no behaviour.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 密令直接申请的公共消息 直接拨打直线电话，直接申请案例使用
 * 
 * 
 */
public class DirectPaymentApply_V1 implements Serializable {
	/**
	 * Fixed serialVersionUID. Editing it breaks reading instances serialized before the change.
	 */
	private static final long serialVersionUID = -3100483355327659435L;
	public String message;
	public String servertime;
	public String content;
}
