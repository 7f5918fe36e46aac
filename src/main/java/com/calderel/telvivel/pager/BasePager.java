package com.calderel.telvivel.pager;

import android.app.Activity;
import android.view.View;

/**
 * One page of the chat tab's ViewPager: its view is built once, its data is loaded each time the
 * page is shown (firstLoadView).
 */
public abstract class BasePager {

	protected Activity context;
	protected View rootView;

	public BasePager(Activity context) {
		this.context = context;
		rootView = initView();
	}

	/** Builds the page's view. */
	protected abstract View initView();

	/** Loads (again) the page's data. */
	public abstract void firstLoadView();

	public View getRootView() {
		return rootView;
	}

	/** The network came or went. */
	public void onConnectionChanged(boolean isConnected) {
	}

	public void onDestroy() {
	}
}
