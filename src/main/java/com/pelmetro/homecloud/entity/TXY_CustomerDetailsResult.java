package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 天下云客户详情的返回：客户信息、画像、跟进记录与通话记录
 */
public class TXY_CustomerDetailsResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Result;
	public String CustomerName;
	public String CustomerPhone;
	public String InitCustomerPhone;
	public String CustomerSourceStr;
	public String CustomerCreateTime;
	public String CallStatus;
	public String FllowType;
	public String BindSalerUserID;
	public String BindSalerUserName;
	public String BindSalerTime;
	public String BasicInfoEditWapUrl;
	public String IntentEditWapUrl;
	public TXY_CustomerPictureInfo CustomerPicture;
	public List<TXY_FollowListInfo> FollowList;
	public List<TXY_CallLogListInfo> CallLogList;

	public String getResult() {
		return Result;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getCustomerPhone() {
		return CustomerPhone;
	}

	public String getInitCustomerPhone() {
		return InitCustomerPhone;
	}

	public String getCustomerSourceStr() {
		return CustomerSourceStr;
	}

	public String getCustomerCreateTime() {
		return CustomerCreateTime;
	}

	public String getCallStatus() {
		return CallStatus;
	}

	public String getFllowType() {
		return FllowType;
	}

	public String getBindSalerUserID() {
		return BindSalerUserID;
	}

	public String getBindSalerUserName() {
		return BindSalerUserName;
	}

	public String getBindSalerTime() {
		return BindSalerTime;
	}

	public String getBasicInfoEditWapUrl() {
		return BasicInfoEditWapUrl;
	}

	public String getIntentEditWapUrl() {
		return IntentEditWapUrl;
	}

	public TXY_CustomerPictureInfo getCustomerPicture() {
		return CustomerPicture;
	}

	public List<TXY_FollowListInfo> getFollowList() {
		return FollowList;
	}

	public List<TXY_CallLogListInfo> getCallLogList() {
		return CallLogList;
	}
}
