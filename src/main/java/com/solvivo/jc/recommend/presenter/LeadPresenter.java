package com.solvivo.jc.recommend.presenter;

import com.solvivo.jc.recommend.bean.CompanyPotentialCusList;

import java.util.Map;

/**
 * 潜客管理: 请求潜客列表, 选择潜客显示详情
 */
public interface LeadPresenter {
	void requestCustomers(Map<String, String> params);

	void selectCustomer(CompanyPotentialCusList.CompanyCustomer customer);
}
