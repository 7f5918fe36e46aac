package com.solvivo.jc.recommend.presenter;

import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.recommend.bean.CompanyPotentialCusList;
import com.solvivo.jc.recommend.view.LeadView;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 潜客列表(CompanyPotentialCusList, json)
 */
public class LeadPresenterImpl implements LeadPresenter {
	private final LeadView view;

	public LeadPresenterImpl(LeadView view) {
		this.view = view;
	}

	@Override
	public void requestCustomers(Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				view.showLoading();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				CompanyPotentialCusList info = JsonParser.parse(t, CompanyPotentialCusList.class);
				if (info == null) {
					view.onLoadFailed("数据解析失败");
				} else if (info.issuccess != 1) {
					view.onLoadFailed(info.errormessage == null ? "请求失败" : info.errormessage);
				} else if (info.customerlist == null || info.customerlist.isEmpty()) {
					if (info.recordcount > 0) {
						view.onCustomersLoaded(info);
					} else {
						view.showEmpty();
					}
				} else {
					view.onCustomersLoaded(info);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				view.onLoadFailed("网络连接失败，请稍后重试");
			}
		}, true);
	}

	@Override
	public void selectCustomer(CompanyPotentialCusList.CompanyCustomer customer) {
		view.showCustomerDetail(customer);
	}
}
