package com.solvivo.jc.widget;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带 Toolbar 的页面布局: 标题栏下是页面内容, 内容之上盖一层加载页(加载中、加载失败点击重试、数据为空)
 */
public class BaseViewLayout extends LinearLayout {
	private final Toolbar toolbar;
	private final LinearLayout loadPage;
	private final ProgressBar progressBar;
	private final TextView tipView;
	private final TextView reloadView;

	public BaseViewLayout(Activity activity, int layoutResId) {
		this(activity, LayoutInflater.from(activity).inflate(layoutResId, null));
	}

	public BaseViewLayout(Activity activity, View content) {
		super(activity);
		setOrientation(VERTICAL);
		toolbar = new Toolbar(activity);
		addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		FrameLayout body = new FrameLayout(activity);
		body.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadPage = new LinearLayout(activity);
		loadPage.setOrientation(VERTICAL);
		loadPage.setGravity(Gravity.CENTER);
		loadPage.setClickable(true);
		progressBar = new ProgressBar(activity);
		tipView = new TextView(activity);
		reloadView = new TextView(activity);
		reloadView.setText("加载失败，点击重试");
		loadPage.addView(progressBar);
		loadPage.addView(tipView);
		loadPage.addView(reloadView);
		loadPage.setVisibility(GONE);
		body.addView(loadPage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setBaseTitle(String title) {
		toolbar.setTitle(title);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public View getReloadView() {
		return reloadView;
	}

	public void showLoading() {
		loadPage.setVisibility(VISIBLE);
		progressBar.setVisibility(VISIBLE);
		tipView.setVisibility(GONE);
		reloadView.setVisibility(GONE);
	}

	public void showFailure() {
		loadPage.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		tipView.setVisibility(GONE);
		reloadView.setVisibility(VISIBLE);
	}

	public void showSuccess() {
		loadPage.setVisibility(GONE);
	}

	/** 数据为空: 提示文字, 以及图片(0 为不显示图片) */
	public void showEmpty(String emptyMsg, int resId) {
		loadPage.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
		reloadView.setVisibility(GONE);
		tipView.setVisibility(VISIBLE);
		tipView.setText(emptyMsg);
		tipView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}
}
