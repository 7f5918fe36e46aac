/*
 * Serializable form of a customer's intent details. Most fields start as empty strings, so an
 * unset value is "" rather than null. toString prints them all.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * a field changes it and stops older serialized instances from loading.
 */
public class IntentBean implements Serializable {
	public String ename = ""; // 意向小区
	public String name_houseStatus = ""; // 房屋状态
	public String name_houseUse = ""; // 房屋用途
	public String area = ""; // 面积
	public String name_room = ""; // 户型
	public String Userpremoney = ""; // 预算
	public String KaigongDate = ""; // 预算开工时间
	public String planstartbuilddate = ""; // 开工时间
	public String deliverytime = ""; // 预算竣工时间
	public String name_userRank = ""; // 客户等级
	/**
	 * Unlike the other fields, estateremark has no initializer and starts as null. Code that
	 * treats "" as absent must check for null here too.
	 */
	public String estateremark; // 说明
	public String sex = ""; // 性别
	public String roomno = ""; // 楼号
	public String agestar = ""; // 是否有预产期，是否是老人住，是否有小孩等
	public String personnum = ""; // 人口数
	public String isqianyue = ""; // 是否签约

	@Override
	public String toString() {
		return "IntentBean [ename=" + ename + ", name_houseStatus="
				+ name_houseStatus + ", name_houseUse=" + name_houseUse
				+ ", area=" + area + ", name_room=" + name_room
				+ ", Userpremoney=" + Userpremoney + ", KaigongDate="
				+ KaigongDate + ", planstartbuilddate=" + planstartbuilddate
				+ ", deliverytime=" + deliverytime + ", name_userRank="
				+ name_userRank + ", estateremark=" + estateremark + ", sex="
				+ sex + ", roomno=" + roomno + ", agestar=" + agestar
				+ ", personnum=" + personnum + ", isqianyue=" + isqianyue + "]";
	}

}
