/*
 * Upgrade information in private string fields for the message, ID, address, state and ISUpgrade
 * flag, which can only be reached through the paired getters and setters.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 更新列表Item
 * 
 */
public class Upgrade implements Serializable {

	private static final long serialVersionUID = 1L;
	private String NewVersionMessage;
	private String NewVersionID;
	private String NewVersionAddress;
	private String NewVersionState;
	private String ISUpgrade;

	public String getNewVersionMessage() {
		return NewVersionMessage;
	}

	/**
	 * The parameter names start lowercase while the fields start uppercase, so these assignments
	 * reach the fields without needing this.
	 */
	public void setNewVersionMessage(String newVersionMessage) {
		NewVersionMessage = newVersionMessage;
	}

	public String getNewVersionID() {
		return NewVersionID;
	}

	public void setNewVersionID(String newVersionID) {
		NewVersionID = newVersionID;
	}

	public String getNewVersionAddress() {
		return NewVersionAddress;
	}

	public void setNewVersionAddress(String newVersionAddress) {
		NewVersionAddress = newVersionAddress;
	}

	public String getNewVersionState() {
		return NewVersionState;
	}

	public void setNewVersionState(String newVersionState) {
		NewVersionState = newVersionState;
	}

	public String getISUpgrade() {
		return ISUpgrade;
	}

	/**
	 * Here the parameter shares the field's name, so this is required; without it the field would
	 * stay null.
	 */
	public void setISUpgrade(String ISUpgrade) {
		this.ISUpgrade = ISUpgrade;
	}

}
