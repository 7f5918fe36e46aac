/*
 * Carries the outcome of a password change as two public text fields, return_result and
 * error_reason, with no logic of its own.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * ä¿®æ”¹å¯†ç ä¸å¤±è´¥ç†ç”±
 * 
 */

public class ModifyPassword implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * ä¿®æ”¹å¯†ç ç»“æœ
	 */
	public String return_result;
	/**
	 * ä¿®æ”¹å¯†ç å¤±è´¥ç†ç”±
	 */
	public String error_reason;
}
