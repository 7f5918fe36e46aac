package com.solvivo.jc.presenter;

import android.content.Context;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.callback.HomeDataCallback;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.db.CustomerCityList;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.db.StatisticsDataInfo;
import com.solvivo.jc.entity.GetAuthsjsonBean;
import com.solvivo.jc.entity.Refresh;
import com.solvivo.jc.entity.StatisticsData;
import com.solvivo.jc.entity.TopPicBean;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.PowersUtils;
import com.solvivo.jc.utils.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 首页数据: 请求接口(json), 权限、子权限、客户城市与统计存入本地库, 结果交给首页
 *
 * 接口: GetAuths (GetAuthsjsonBean), GetTopPic (TopPicBean), GetStatisticsData (StatisticsData),
 * GetRefreshCount (Refresh: result 为次数), GetFourSMessageCount (StatisticsData 的三个数)
 */
public class HomePresenter {
	private final Context context;
	private final HomeDataCallback callback;

	public HomePresenter(Context context, HomeDataCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	private HashMap<String, String> userParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		UserInfo user = AgentApp.getInstance().getUserInfo2();
		if (user != null) {
			params.put("soufunid", user.soufunid);
			params.put("cityname", user.cityname);
		}
		return params;
	}

	private void send(String messagename, AjaxCallBack<String> callBack) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(
				RequestBuilder.getInstance().build("v4.5", true, messagename, userParams(), true), callBack, true);
	}

	/** 首页权限(图标): 有权限显示图标, 没有时显示空页面 */
	public void requestHomeData() {
		send("GetAuths", new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				callback.showLoading();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				GetAuthsjsonBean bean = JsonParser.parse(t, GetAuthsjsonBean.class);
				if (bean == null || bean.issuccess != 1) {
					callback.showError();
					return;
				}
				String soufunid = AgentApp.getInstance().getUserInfo2().soufunid;
				AuthDBManager manager = new AuthDBManager(context);
				manager.replaceAuthList(new PowersUtils().getAuthorizedPowers(
						bean.auths == null ? new ArrayList<GetAuthsjsonBean.Auths>() : bean.auths));
				List<RoleSubAuthDBInfo> subAuths = new ArrayList<RoleSubAuthDBInfo>();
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
						info.setSoufunid(soufunid);
						subAuths.add(info);
					}
				}
				manager.saveRoleSubAuths(subAuths);
				if (bean.citylists != null) {
					List<CustomerCityList> cities = new ArrayList<CustomerCityList>();
					for (GetAuthsjsonBean.Citylists c : bean.citylists) {
						CustomerCityList city = new CustomerCityList();
						city.setSoufunid(soufunid);
						city.setCityid(c.cityid);
						city.setCityname(c.cityname);
						cities.add(city);
					}
					manager.saveCustomerCities(cities);
				}
				List<AuthDBInfo> visible = manager.getVisibleAuthList();
				callback.showContent();
				if (visible != null && visible.size() > 0) {
					callback.showIcons(visible);
				} else {
					callback.showEmpty();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.showError();
			}
		});
	}

	/** 热门推荐广告 */
	public void requestAdPics() {
		send("GetTopPic", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				TopPicBean bean = JsonParser.parse(t, TopPicBean.class);
				callback.showAdPics(bean == null || bean.issuccess != 1 ? null : bean.piclist);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.showAdPics(null);
			}
		});
	}

	/** 关键指标: 存入本地库后显示; 请求失败时显示本地保存的 */
	public void requestStatistics() {
		send("GetStatisticsData", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				StatisticsData data = JsonParser.parse(t, StatisticsData.class);
				if (data == null || data.issuccess != 1 || data.items == null || data.items.isEmpty()) {
					callback.showKeyData(null, false);
					return;
				}
				long soufunid = Long.parseLong(AgentApp.getInstance().getUserInfo2().soufunid);
				List<StatisticsDataInfo> list = new ArrayList<StatisticsDataInfo>();
				for (StatisticsData.Item item : data.items) {
					StatisticsDataInfo info = new StatisticsDataInfo();
					info.setSoufunid(soufunid);
					info.setDatatitlecode(item.datatitlecode);
					info.setCustomersnum(item.customersnum);
					info.setCustomerurl(item.customerurl);
					info.setMeetnum(item.meetnum);
					info.setMeeturl(item.meetrul);
					info.setAmounthoustnum(item.amounthoustnum);
					info.setAmounturl(item.amounturl);
					info.setPaymentnum(item.paymentnum);
					info.setPaymenturl(item.paymenturl);
					info.setSignnum(item.signnum);
					info.setSignurl(item.signurl);
					info.setNoshiftnum(item.noshiftnum);
					info.setNoshifturl(item.noshifturl);
					info.setDiarynum(item.diarynum);
					info.setControlpaymentnum(item.controlpaymentnum);
					info.setControlurl(item.controlurl);
					list.add(info);
				}
				new AuthDBManager(context).saveStatistics(list);
				callback.showKeyData(list, true);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<StatisticsDataInfo> saved = new AuthDBManager(context).getStatistics();
				callback.showKeyData(saved, saved != null);
			}
		});
	}

	/** 已刷新次数 */
	public void requestRefreshCount() {
		send("GetRefreshCount", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Refresh refresh = JsonParser.parse(t, Refresh.class);
				boolean has = refresh != null && refresh.result != null && refresh.result.length() > 0;
				callback.showRefreshHint(has ? refresh.result : null, has);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.showRefreshHint(null, false);
			}
		});
	}

	/** 4S 用户的三个角标数: 潜客推荐、消息、日记 */
	public void requestFourSData() {
		send("GetFourSMessageCount", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				StatisticsData data = JsonParser.parse(t, StatisticsData.class);
				if (data != null && data.issuccess == 1 && data.items != null && !data.items.isEmpty()) {
					StatisticsData.Item item = data.items.get(0);
					callback.showFirstBadge(item.customersnum);
					callback.showSecondBadge(item.meetnum);
					callback.showThirdBadge(item.diarynum);
				}
			}
		});
	}
}
