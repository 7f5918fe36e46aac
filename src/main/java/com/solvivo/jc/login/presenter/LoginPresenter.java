package com.solvivo.jc.login.presenter;

import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.login.view.LoginView;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser2;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 登录请求: 发出登录接口请求, 把返回的 xml 解析为 UserInfo 交给登录页
 */
public class LoginPresenter {
	private final LoginView view;

	public LoginPresenter(LoginView view) {
		this.view = view;
	}

	/** @param params RequestBuilder 组装的登录接口参数 */
	public void login(Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				view.showLoading();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				UserInfo info = null;
				try {
					info = JsonParser2.parse(t, UserInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (info == null) {
					view.onLoginFailure("网络出现问题！请重新登录");
				} else {
					view.onLoginSuccess(info);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				view.onLoginFailure("网络连接失败，请稍后重试");
			}
		}, true);
	}
}
