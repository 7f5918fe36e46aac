package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新的列表，与 com.solvivo.jc.widget.PullToRefreshListView 为同一个控件；
 * HC 的页面用 setonRefreshListener 与 UpDate(滚动与滚到底停下)监听。
 */
public class PullToRefreshListView extends com.solvivo.jc.widget.PullToRefreshListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		setOnRefreshListener(refreshListener);
	}

	public void setUpDate(final UpDate upDate) {
		setUpDate(upDate == null ? null : new OnPullScrollListener() {
			@Override
			public void onScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				upDate.upDateAction(firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollIdle() {
				upDate.upDateRefresh();
			}
		});
	}

	/** 滚动监听：滚动时 upDateAction，停下时 upDateRefresh */
	public interface UpDate {
		void upDateRefresh();

		void upDateAction(int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
