package com.calderel.telvivel.pager;

import android.app.Activity;
import android.view.View;

/**
 * One page of the chat tab's ViewPager: its view is built once (when first asked for), its data is loaded each time the
 * page is shown (firstLoadView).
 */
public abstract class BasePager {

	protected Activity context;
	protected View rootView;

	public BasePager(Activity context) {
		this.context = context;
	}

	/** Builds the page's view. */
	protected abstract View initView();

	/** Loads (again) the page's data. */
	public abstract void firstLoadView();

	/** The page's view, built on the first call. */
	public View getRootView() {
		if (rootView == null) {
			rootView = initView();
		}
		return rootView;
	}

	/** The network came or went. */
	public void onConnectionChanged(boolean isConnected) {
	}

	public void onDestroy() {
	}
}
