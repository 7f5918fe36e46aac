package com.solvivo.home.model;

import android.content.Context;

import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.jc.entity.GetAuthsjsonBean;
import com.solvivo.model.ModelCallback;

import net.tsz.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 切换身份 (H): asks the server for the authorities of the user's current role (knowcurrent, set by the
 * caller before the call); on success hands the role's cards (the granted authorities) to the callback.
 */
public class RoleSwitchModel {

	private final Context context;

	public RoleSwitchModel(Context context) {
		this.context = context;
	}

	public void changeRole(final ModelCallback callback) {
		UserInfo user = AgentApp.getInstance().getUserInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "GetAuths");
		params.put("soufunid", user.soufunid);
		params.put("cityname", user.cityname);
		params.put("knowcurrent", String.valueOf(user.knowcurrent));
		AfinalHttpApi.getInstance().request(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				callback.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				GetAuthsjsonBean bean = JsonParser.parse(t, GetAuthsjsonBean.class);
				if (bean == null || bean.issuccess != 1) {
					callback.onFailure();
					return;
				}
				callback.onSuccess(bean.auths == null ? new ArrayList<GetAuthsjsonBean.Auths>() : bean.auths,
						bean.errormessage);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailure();
			}
		}, true);
	}
}
