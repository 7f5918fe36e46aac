/*
 * Serializable holder for a single message string, with no logic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class VerifyCodeInfo  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String message;
}
