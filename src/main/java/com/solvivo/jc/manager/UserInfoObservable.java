package com.solvivo.jc.manager;

import android.content.Context;

import java.util.Observable;

/**
 * 用户信息的被观察者: 用户信息更新时通知观察者, 数据为新的 UserInfo
 */
public class UserInfoObservable extends Observable {
	private final Context context;

	public UserInfoObservable(Context context) {
		this.context = context;
	}
}
