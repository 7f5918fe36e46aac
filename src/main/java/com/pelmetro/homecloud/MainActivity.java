package com.pelmetro.homecloud;

import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.homecloud.view.ErrorLayout;

/**
 * 带错误/无数据提示的页面基类
 */
public abstract class MainActivity extends BaseActivity {

	/** 内容区上的错误提示 */
	protected ErrorLayout errorLayout;

	/** 无数据时的提示文字 */
	protected String emptyTip;
	/** 网络错误时的提示文字 */
	protected String netErrorTip;
	/** 服务器错误时的提示文字 */
	protected String serverErrorTip;
	/** 其它错误时的提示文字 */
	protected String otherErrorTip;

	/**
	 * 在当前内容布局上准备错误提示
	 *
	 * @param emptyTip 无数据提示
	 * @param netErrorTip 网络错误提示，空时用默认
	 * @param serverErrorTip 服务器错误提示，空时用默认
	 * @param otherErrorTip 其它错误提示，空时用默认
	 */
	protected void initError(String emptyTip, String netErrorTip, String serverErrorTip, String otherErrorTip) {
		this.emptyTip = emptyTip;
		this.netErrorTip = netErrorTip == null || netErrorTip.length() == 0 ? "网络连接异常，请稍后重试" : netErrorTip;
		this.serverErrorTip = serverErrorTip == null || serverErrorTip.length() == 0 ? "服务器繁忙，请稍后重试"
				: serverErrorTip;
		this.otherErrorTip = otherErrorTip == null || otherErrorTip.length() == 0 ? "加载失败" : otherErrorTip;
		View contentView;
		if (baseLayout != null) {
			// 标题栏下面的页面内容(标题栏、内容、加载页依次加入)
			contentView = baseLayout.getChildAt(1);
		} else {
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			contentView = content == null ? null : content.getChildAt(0);
		}
		errorLayout = new ErrorLayout(this, contentView, -1);
	}

	/*
	 * 沉浸式页面(setImmersionView, 没有 baseLayout)自己建 errorLayout: 错误/无数据提示显示在它上面;
	 * 没建的页面没有提示可隐藏
	 */
	@Override
	protected void getAllErrorGone() {
		if (baseLayout == null) {
			if (errorLayout != null) {
				errorLayout.hideError();
			}
		} else {
			super.getAllErrorGone();
		}
	}

	@Override
	protected void getNetErrorVisible() {
		if (baseLayout == null && errorLayout != null) {
			errorLayout.showError(netErrorTip == null ? "网络连接异常，请稍后重试" : netErrorTip);
		} else if (baseLayout != null) {
			super.getNetErrorVisible();
		}
	}

	@Override
	protected void getDataErrorVisible() {
		if (baseLayout == null && errorLayout != null) {
			errorLayout.showError(serverErrorTip == null ? "服务器繁忙，请稍后重试" : serverErrorTip);
		} else if (baseLayout != null) {
			super.getDataErrorVisible();
		}
	}
}
