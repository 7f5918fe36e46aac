package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable reply to an add request, carrying message, result, success flag, error message and
 * count as strings, all printed by toString.
 */
public class AddEntityInfo implements Serializable {
	private static final long serialVersionUID = 3664253107290819253L;
	public String message;
	public String result;
	public String issuccess;
	public String errormessage;
	public String count;

	@Override
	public String toString() {
		return "AddEntityInfo [message=" + message + ", result=" + result
				+ ", issuccess=" + issuccess + ", errormessage=" + errormessage
				+ ", count=" + count + "]";
	}

}
