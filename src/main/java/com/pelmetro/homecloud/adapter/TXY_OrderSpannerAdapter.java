package com.pelmetro.homecloud.adapter;

import android.content.Context;

/**
 * 项目首页(ProjectHomeActivity)的订单下拉列表: 一行一个订单("云名  起-止"), selected 是当前订单下标。
 * 和客户管理的筛选列表一样显示和标出选中项。
 */
public class TXY_OrderSpannerAdapter extends ZYGW_CustomerSelectAdapter {

	public TXY_OrderSpannerAdapter(Context context, String[] items, String selected) {
		super(context, items, selected);
	}
}
