package com.solvivo.jc.client.presenter;

import com.solvivo.jc.client.ProvinceInfo;
import com.solvivo.jc.client.callback.CityListCallback;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 省市区列表(GetCityNameList)与添加客户(AddCustomer), 应答为 json
 */
public class CityPresenter {
	private final CityListCallback callback;

	public CityPresenter(CityListCallback callback) {
		this.callback = callback;
	}

	public void loadCityList(Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				callback.onCityLoadStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ProvinceInfo info = JsonParser.parse(t, ProvinceInfo.class);
				if (info != null && "1".equals(info.IsSuccess)) {
					callback.onCityLoaded(info);
				} else {
					callback.onCityLoadFailed(info == null || info.ErrorMessage == null ? "请求失败" : info.ErrorMessage);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onCityLoadFailed("网络连接失败，请稍后重试");
			}
		}, true);
	}

	public void submitCustomer(Map<String, String> params) {
		AfinalHttpApi.getInstance().sendRequestWithInterface(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				callback.onSubmitStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				RequestResult result = JsonParser.parse(t, RequestResult.class);
				if (result != null && "1".equals(result.issuccess)) {
					callback.onSubmitSuccess(result);
				} else {
					callback.onSubmitFailed(result == null || result.errormessage == null ? "添加失败" : result.errormessage);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onSubmitFailed("网络连接失败，请稍后重试");
			}
		}, true);
	}
}
