package com.solvivo.jc.client.callback;

import com.solvivo.jc.client.ProvinceInfo;
import com.solvivo.jc.entity.RequestResult;

/**
 * 添加客户页: 省市区列表的加载与客户的提交
 */
public interface CityListCallback {
	void onCityLoadStart();

	void onCityLoaded(ProvinceInfo info);

	void onCityLoadFailed(String failureStr);

	void onSubmitStart();

	void onSubmitSuccess(RequestResult info);

	void onSubmitFailed(String failureStr);
}
