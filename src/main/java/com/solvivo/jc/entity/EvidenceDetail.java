/*
 * Evidence record with an id, a URL, a state, an error message and a success flag. All fields are
 * private and reached only through getters and setters that store values unchanged.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
  * @Title: EvidenceDetail.java
  * @Package com.solvivo.jc.entity
  */
public class EvidenceDetail implements Serializable{
	private static final long serialVersionUID = 1L;

	private int EvidenceId;		//	证据ID
	private String EvidenceUrl;		//	证据URL
	private int EvidenceState;		//	证据状态
	private String ErrorMessage;
	private int IsSuccess;
	
	public int getIsSuccess() {
		return IsSuccess;
	}
	public void setIsSuccess(int isSuccess) {
		// Parameters differ from the fields only by the case of the first letter, which Java
		// treats as distinct names. Renaming a parameter to match its field would make these
		// setters assign the parameter to itself.
		IsSuccess = isSuccess;
	}
	public String getErrorMessage() {
		return ErrorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	public int getEvidenceState() {
		return EvidenceState;
	}
	public void setEvidenceState(int evidenceState) {
		EvidenceState = evidenceState;
	}
	public String getEvidenceUrl() {
		return EvidenceUrl;
	}
	public void setEvidenceUrl(String evidenceUrl) {
		EvidenceUrl = evidenceUrl;
	}
	public int getEvidenceId() {
		return EvidenceId;
	}
	public void setEvidenceId(int evidenceId) {
		EvidenceId = evidenceId;
	}
	
}
