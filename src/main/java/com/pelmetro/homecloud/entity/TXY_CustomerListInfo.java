package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天下云客户列表的一项
 */
public class TXY_CustomerListInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String CustomerID;
	public String CustomerPhone;
	public String CustomerIntent;
	public String CallStatus;
	public String FllowType;
	public String CreateTime;
	public String BindSaler_UserRealName;

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String CustomerID) {
		this.CustomerID = CustomerID;
	}

	public String getCustomerPhone() {
		return CustomerPhone;
	}

	public void setCustomerPhone(String CustomerPhone) {
		this.CustomerPhone = CustomerPhone;
	}

	public String getCustomerIntent() {
		return CustomerIntent;
	}

	public void setCustomerIntent(String CustomerIntent) {
		this.CustomerIntent = CustomerIntent;
	}

	public String getCallStatus() {
		return CallStatus;
	}

	public void setCallStatus(String CallStatus) {
		this.CallStatus = CallStatus;
	}

	public String getFllowType() {
		return FllowType;
	}

	public void setFllowType(String FllowType) {
		this.FllowType = FllowType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public String getBindSaler_UserRealName() {
		return BindSaler_UserRealName;
	}

	public void setBindSaler_UserRealName(String BindSaler_UserRealName) {
		this.BindSaler_UserRealName = BindSaler_UserRealName;
	}

}
