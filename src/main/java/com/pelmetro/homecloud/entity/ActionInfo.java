/*
 * Describes one app entry by code, name, link and icon.
 */
package com.pelmetro.homecloud.entity;

/***
 * 
 * 应用实体
 * 
 */
public class ActionInfo {
	public String code;//ActionCode<string>应用编号
	public String actionName;//ActionName<string>应用名称
	public String mobileQuickLinkUrl;//MobileQuickLinkUrl<string>链接
	public String mobileIconUrl;//MobileIconUrl<string>图标

	public ActionInfo(){

	}
	/**
	 * Parameters come in the order code, name, link, icon; swapping two strings compiles but fills
	 * the wrong fields.
	 */
	public ActionInfo(String ActionCode,String ActionName,String MobileQuickLinkUrl,String MobileIconUrl){
		this.code=ActionCode;
		this.actionName=ActionName;
		this.mobileQuickLinkUrl=MobileQuickLinkUrl;
		this.mobileIconUrl=MobileIconUrl;
	}
}
