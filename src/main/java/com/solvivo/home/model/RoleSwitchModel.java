package com.solvivo.home.model;

import android.content.Context;

import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.entity.GetAuthsjsonBean;
import com.solvivo.jc.utils.PowersUtils;
import com.solvivo.model.ModelCallback;

import net.tsz.afinal.http.AjaxCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换身份 (H): asks the server for the authorities of the user's current role (knowcurrent, set by the
 * caller before the call); on success stores the role's sub-permissions and cards and hands the cards
 * (the visible authorities) to the callback. The main screen runs it at its start, so a login stores them.
 */
public class RoleSwitchModel {

	private final Context context;

	public RoleSwitchModel(Context context) {
		this.context = context;
	}

	public void changeRole(final ModelCallback callback) {
		final UserInfo user = AgentApp.getInstance().getUserInfo();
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
				// The role's sub-permissions go where H's screens read them (AuthDBManager), its cards
				// where the home page (J's HomeFragment) reads them.
				AuthDBManager subAuths = new AuthDBManager(context);
				List<RoleSubAuthDBInfo> rows = new ArrayList<RoleSubAuthDBInfo>();
				if (bean.rolesubauths != null) {
					for (GetAuthsjsonBean.Rolesubauths r : bean.rolesubauths) {
						RoleSubAuthDBInfo info = new RoleSubAuthDBInfo();
						info.setRoleId(String.valueOf(r.roleid));
						info.setAuthName(r.authname);
						info.setSubAuthId(String.valueOf(r.subauthid));
						info.setMinTextLength(String.valueOf(r.mintextlength));
						info.setMinImageCount(String.valueOf(r.minimagecount));
						info.setOnlyView(String.valueOf(r.onlyview));
						info.setExInt(String.valueOf(r.exint));
						info.setExStr(r.exstr);
						info.setCONSTCODE(r.constcode);
						info.setSoufunid(user.soufunid);
						info.setType(subAuths.getAuthType());
						rows.add(info);
					}
				}
				subAuths.saveRoleSubAuths(rows);
				com.solvivo.jc.manager.AuthDBManager cards = new com.solvivo.jc.manager.AuthDBManager(context);
				cards.replaceAuthList(new PowersUtils().getAuthorizedPowers(
						bean.auths == null ? new ArrayList<GetAuthsjsonBean.Auths>() : bean.auths));
				callback.onSuccess(cards.getVisibleAuthList(), bean.errormessage);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailure();
			}
		}, true);
	}
}
