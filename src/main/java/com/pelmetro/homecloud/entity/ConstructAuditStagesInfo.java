/*
 * Audit stage response with a success flag, error message, toast text and a list of Stages;
 * toString prints all four for logging.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class ConstructAuditStagesInfo implements Serializable{

	@Override
	public String toString() {
		return "ConstructAuditStagesInfo [isSuccess=" + isSuccess
				+ ", ErrorMessage=" + ErrorMessage + ",ToastString=" + ToastString + ", Stages=" + Stages + "]";
	}

	private static final long serialVersionUID = 1L;
	
	
	public int isSuccess;//是否成功	1	返回标识	
	public String ErrorMessage;//错误信息	
	public String ToastString;	
	public List<Stages> Stages;
	
}
