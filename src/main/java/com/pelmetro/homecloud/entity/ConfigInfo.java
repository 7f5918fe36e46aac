/*
 * Holds two notification text fields, one for each refund case.
 */
package com.pelmetro.homecloud.entity;

public class ConfigInfo {
	
	public String payandrefundnotify;//提前申请退款
	public String payconfirmnotify ; //认购成功申请退款
	
}
