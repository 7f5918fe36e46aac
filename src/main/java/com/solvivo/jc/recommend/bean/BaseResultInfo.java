/*
 * Serializable result object whose seven fields are all Strings: a success flag, an error message,
 * counts of customers and grabs, a mobile number and a customer id. Each field has a plain getter
 * and setter with no checks or conversion, so callers must parse the flag and the counts
 * themselves. toString prints every field for logging.
 */
package com.solvivo.jc.recommend.bean;

import java.io.Serializable;

/**
 * Silences all compiler warnings for the class, including those on the capitalized field and
 * parameter names.
 */
@SuppressWarnings("all")
public class BaseResultInfo implements Serializable{
	private String Mobile;
	private String RobbedCustomerCount;
	/**
	 * The success flag is text, not a boolean, so any comparison must match the exact string that
	 * was stored.
	 */
	private String IsSuccess;
	private String ErrorMessage;
	private String RobSuccess;
	private String CustomerRobCount;
	private String PotentialCustomersID;

	public String getRobbedCustomerCount() {
		return RobbedCustomerCount;
	}

	public void setRobbedCustomerCount(String RobbedCustomerCount) {
		this.RobbedCustomerCount = RobbedCustomerCount;
	}

	public String getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(String IsSuccess) {
		this.IsSuccess = IsSuccess;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String ErrorMessage) {
		this.ErrorMessage = ErrorMessage;
	}

	public String getRobSuccess() {
		return RobSuccess;
	}

	public void setRobSuccess(String RobSuccess) {
		this.RobSuccess = RobSuccess;
	}

	public String getCustomerRobCount() {
		return CustomerRobCount;
	}

	public void setCustomerRobCount(String CustomerRobCount) {
		this.CustomerRobCount = CustomerRobCount;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}

	public String getPotentialCustomersID() {
		return PotentialCustomersID;
	}

	public void setPotentialCustomersID(String PotentialCustomersID) {
		this.PotentialCustomersID = PotentialCustomersID;
	}

	@Override
	public String toString() {
		// Each value is quoted, so a null field prints as 'null' and an empty one as ''.
		return "BaseResultInfo{" +
				"Mobile='" + Mobile + '\'' +
				", RobbedCustomerCount='" + RobbedCustomerCount + '\'' +
				", IsSuccess='" + IsSuccess + '\'' +
				", ErrorMessage='" + ErrorMessage + '\'' +
				", RobSuccess='" + RobSuccess + '\'' +
				", CustomerRobCount='" + CustomerRobCount + '\'' +
				", PotentialCustomersID='" + PotentialCustomersID + '\'' +
				'}';
	}
}
