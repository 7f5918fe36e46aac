package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable general-purpose reply holding a success flag, error message, count, id, creation
 * time and msgerror as strings; toString prints all of them except msgerror.
 */
public class AllResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String issuccess;
	public String errormessage;
	public String count;
	public String id;
	public String createtime;
	public String msgerror;

	@Override
	public String toString() {
		return "AllResultInfo [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + ", id=" + id
				+ ", createtime=" + createtime + "]";
	}
}
