/*
 * One colleague entry holding head picture, display name, user name, IM user name and nickname
 * strings.
 */
package com.solvivo.telvivel.entity;

public class TongshiBean {
	/**
	 * 图片
	 */
	public String HeadPic;
	public String ShowName;
	public String UserName;
	public String IMUserName;
	public String NickName;
	@Override
	public String toString() {
		return "TongshiBean [headPic=" + HeadPic + ", showName="
				+ ShowName + ", userName=" + UserName + ", imuserName="
				+ IMUserName + ", nickName=" + NickName + "]";
	}
	
}
