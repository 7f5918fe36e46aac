package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 合同签约详情: 金额与合同图片地址(逗号分隔)
 */
public class CheckContractSignDetail implements Serializable {
	private String IsSuccess;
	private String ErrorMessage;
	private String Amount;
	private String Images;
	private String YzName;

	public String getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		IsSuccess = isSuccess;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	public String getYzName() {
		return YzName;
	}

	public void setYzName(String yzName) {
		YzName = yzName;
	}
}
