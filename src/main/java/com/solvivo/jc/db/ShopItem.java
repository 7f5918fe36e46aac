package com.solvivo.jc.db;

import java.io.Serializable;

/** 购物车里的一种材料(ShopItemManager 存在本地库里) */
public class ShopItem implements Serializable {

	private String soufunid;
	private String orderId;
	private String productID;
	private String productName;
	private String brandName;
	private String model;
	private String standard;
	private String unit;
	private String price;
	private String count;
	private String picUrl;
	private String webUrl;
	private int accuracy;
	private String isCanChangeNum;
	private String isChangeUnit;
	private String isHasPlaceOrder;
	private int isZhuCai;
	private int isChanged;

	public String getSoufunid() {
		return soufunid;
	}

	public void setSoufunid(String soufunid) {
		this.soufunid = soufunid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public String getIsCanChangeNum() {
		return isCanChangeNum;
	}

	public void setIsCanChangeNum(String isCanChangeNum) {
		this.isCanChangeNum = isCanChangeNum;
	}

	public String getIsChangeUnit() {
		return isChangeUnit;
	}

	public void setIsChangeUnit(String isChangeUnit) {
		this.isChangeUnit = isChangeUnit;
	}

	public String getIsHasPlaceOrder() {
		return isHasPlaceOrder;
	}

	public void setIsHasPlaceOrder(String isHasPlaceOrder) {
		this.isHasPlaceOrder = isHasPlaceOrder;
	}

	public int getIsZhuCai() {
		return isZhuCai;
	}

	public void setIsZhuCai(int isZhuCai) {
		this.isZhuCai = isZhuCai;
	}

	public int getIsChanged() {
		return isChanged;
	}

	public void setIsChanged(int isChanged) {
		this.isChanged = isChanged;
	}

}
