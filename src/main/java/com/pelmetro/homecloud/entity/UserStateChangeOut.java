/*
 * Serializable record of one user state change with creation time, state, money, room number and
 * finished flag, all strings; fields are public and also have accessors, so both paths read the
 * same value.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class UserStateChangeOut implements Serializable{
	private static final long serialVersionUID = 1L;
	public String CreateTime;
	public String UserState;
	/**
	 * Money is text, so sums or comparisons need parsing first.
	 */
	public String Money;
	public String RoomNumber;
	public String IsFinished;
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getUserState() {
		return UserState;
	}
	public void setUserState(String userState) {
		UserState = userState;
	}
	public String getMoney() {
		return Money;
	}
	public void setMoney(String money) {
		Money = money;
	}
	public String getRoomNumber() {
		return RoomNumber;
	}
	public void setRoomNumber(String roomNumber) {
		RoomNumber = roomNumber;
	}
	public String getIsFinished() {
		return IsFinished;
	}
	public void setIsFinished(String isFinished) {
		IsFinished = isFinished;
	}
	
	
	

}
