package com.pelmetro.homecloud.activity;

import android.app.Dialog;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 资金池: 首页/项目首页打开它; 它的明细页(SaleDeal_NEW)和置业顾问页共用这里的加载框, 按 aid 取资金明细。
 */
public class CapitalPoolActivity extends BaseActivity {

	/** 资金池与置业顾问各页共用的加载框 */
	public static Dialog mProcessDialog;

	/** 当前资金池的 aid(资金明细请求的参数) */
	public static String capitalCapitalPoolAid;
}
