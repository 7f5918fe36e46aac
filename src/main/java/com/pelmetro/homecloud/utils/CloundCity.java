/*
 * Finds the current city and checks whether the user is a visitor, meaning the application holds
 * no user info. getCity prefers the logged-in user's non-empty BCity over the UtilsVar.CITY
 * default. isVistorAndJump also opens the login screen for visitors.
 */
package com.pelmetro.homecloud.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivity;
import com.pelmetro.homecloud.entity.Userinfo;

/**
 * 获取当前城市的工具类
 */
public class CloundCity {

	/**
	 * 获取当前城市
	 */
	public static String getCity(){
		String city = UtilsVar.CITY;
		Userinfo userInfo = SolviVoApplication.getSelf().getUserInfo();
		if(userInfo != null && !StringUtils.isNullOrEmpty(userInfo.BCity)){
			city = userInfo.BCity;
		}
		return city;
	}

	public static boolean isVistorAndJump(Activity context){
		boolean isVistor = true;
		if (SolviVoApplication.getSelf().getUserInfo() != null) {
			isVistor = false;
		}
		// Only visitors are sent to LoginNewActivity; it returns true so the caller can stop its
		// own action.
		if (isVistor) {
			Intent intent = new Intent(context, LoginNewActivity.class);
			context.startActivity(intent);
		}
		return isVistor;
	}

	public static boolean isVistor(Activity context){
		if (SolviVoApplication.getSelf().getUserInfo() == null){
			return true;
		}
		return false;
	}

}
