/*
 * Serializable holder for message, content and servertime strings, with a fixed version id.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class UserCanEnter implements Serializable{
	private static final long serialVersionUID = 1878873755932986958L;
	public String message;
	public String content;
	public String servertime;
}
