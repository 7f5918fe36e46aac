package com.solvivo.jc.recommend.view;

import com.solvivo.jc.recommend.bean.CompanyPotentialCusList;

/**
 * 潜客管理页
 */
public interface LeadView {
	void showLoading();

	void onCustomersLoaded(CompanyPotentialCusList info);

	void onLoadFailed(String failureStr);

	/** 显示一个潜客的详情 */
	void showCustomerDetail(CompanyPotentialCusList.CompanyCustomer data);

	void showEmpty();
}
