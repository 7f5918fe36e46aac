/*
 * Holds private success and error strings plus a list of ImgList entries, each with sort and URL
 * strings. The values are reached through getters and setters and printed in full by toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ZhuangXiuBaoContractInfo implements Serializable {
	private String IsSuccess;

	private String ErrorMessage;
	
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

	/**
	 * Here ImgList names the field. In type positions, such as List<ImgList>, the same name refers
	 * to the inner class.
	 */
	public List<ImgList> getImgList() {
		return ImgList;
	}

	public void setImgList(List<ImgList> imgList) {
		ImgList = imgList;
	}

	@Override
	public String toString() {
		return "ZhuangXiuBaoContractInfo{" + "IsSuccess='" + IsSuccess + '\'' + ", ErrorMessage='" + ErrorMessage + '\'' + ", ImgList="
				+ ImgList + '}';
	}

	private List<ImgList> ImgList;

	/**
	 * Non-static inner class, so each entry references its enclosing contract object. The outer
	 * class declares no serialVersionUID, so its id is derived from its shape.
	 */
	public class ImgList implements Serializable {

		public String Sort;

		public String Url;

		@Override
		public String toString() {
			return "ImgList{" + "Sort='" + Sort + '\'' + ", Url='" + Url + '\'' + '}';
		}
	}

}
