package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable reply holding only a message string and a result string.
 */
public class Attest implements Serializable {
	private static final long serialVersionUID = 1L;
	public String message;
	public String result;
}
