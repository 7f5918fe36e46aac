package com.solvivo.jc.login.view;

import com.solvivo.jc.entity.UserInfo;

/**
 * 登录页: 请求中、登录结果(含业务失败)与请求失败
 */
public interface LoginView {
	void showLoading();

	void onLoginSuccess(UserInfo info);

	void onLoginFailure(String failStr);
}
