package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 置业顾问列表的一项
 */
public class TXY_ZygwListInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String SalesId;
	public String SalesName;
	public String SalesPhone;
	public String CanQiangKeHu;

	public String getSalesId() {
		return SalesId;
	}

	public void setSalesId(String SalesId) {
		this.SalesId = SalesId;
	}

	public String getSalesName() {
		return SalesName;
	}

	public void setSalesName(String SalesName) {
		this.SalesName = SalesName;
	}

	public String getSalesPhone() {
		return SalesPhone;
	}

	public void setSalesPhone(String SalesPhone) {
		this.SalesPhone = SalesPhone;
	}

	public String getCanQiangKeHu() {
		return CanQiangKeHu;
	}

	public void setCanQiangKeHu(String CanQiangKeHu) {
		this.CanQiangKeHu = CanQiangKeHu;
	}

}
