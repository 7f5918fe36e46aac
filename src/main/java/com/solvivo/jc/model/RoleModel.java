package com.solvivo.jc.model;

import android.content.Context;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.entity.GetAuthsjsonBean;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.PowersUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.model.ModelCallback;

import net.tsz.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换身份: 以用户当前的身份(knowcurrent)重新取首页权限, 存入本地; 成功时把可见的权限列表交给回调。
 */
public class RoleModel {

	private final Context context;

	public RoleModel(Context context) {
		this.context = context;
	}

	public void switchRole(final ModelCallback callback) {
		UserInfo user = AgentApp.getInstance().getUserInfo2();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("soufunid", user.soufunid);
		params.put("cityname", user.cityname);
		params.put("knowcurrent", String.valueOf(user.knowcurrent));
		AfinalHttpApi.getInstance().sendRequestWithInterface(
				RequestBuilder.getInstance().build("v4.5", true, "GetAuths", params, true), new AjaxCallBack<String>() {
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
						AuthDBManager manager = new AuthDBManager(context);
						manager.replaceAuthList(new PowersUtils().getAuthorizedPowers(
								bean.auths == null ? new ArrayList<GetAuthsjsonBean.Auths>() : bean.auths));
						List<AuthDBInfo> visible = manager.getVisibleAuthList();
						callback.onSuccess(visible == null ? new ArrayList<AuthDBInfo>() : visible, null);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callback.onFailure();
					}
				}, true);
	}
}
