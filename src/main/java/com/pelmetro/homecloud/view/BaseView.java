package com.pelmetro.homecloud.view;

import android.app.Activity;
import android.view.View;

/**
 * 带 Toolbar 标题和加载页的页面布局，与 com.solvivo.jc.widget.BaseViewLayout 为同一个。
 */
public class BaseView extends com.solvivo.jc.widget.BaseViewLayout {

	public BaseView(Activity activity, int layoutResId) {
		super(activity, layoutResId);
	}

	public BaseView(Activity activity, View content) {
		super(activity, content);
	}

	/** 加载中 */
	public void loadStart() {
		showLoading();
	}

	/** 加载失败(显示重新加载) */
	public void loadFailure() {
		showFailure();
	}

	/** 加载成功 */
	public void loadSuccess() {
		showSuccess();
	}

	/** 没有数据 */
	public void loadDataEmpty(String content, int resId) {
		showEmpty(content, resId);
	}
}
