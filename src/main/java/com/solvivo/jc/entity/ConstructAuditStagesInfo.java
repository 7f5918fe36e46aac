/*
 * Holds a list of Stages with an int success flag, an error message and toast text.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ConstructAuditStagesInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ErrorMessage;
	public List<Stages> Stages;
	public String ToastString;
	public int isSuccess;

	@Override
	public String toString() {
		// Stages prints through List.toString, so each stage's own toString appears inside the
		// brackets.
		return "ConstructAuditStagesInfo [isSuccess=" + isSuccess
				+ ", ErrorMessage=" + ErrorMessage + ",ToastString=" + ToastString 
				+ ", Stages=" + Stages + "]";
	}

}
