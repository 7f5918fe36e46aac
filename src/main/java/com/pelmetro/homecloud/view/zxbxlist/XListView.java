package com.pelmetro.homecloud.view.zxbxlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多的列表，与 com.solvivo.jc.widget.XListView 为同一个控件；
 * HC 的页面用 IXListViewListener 监听刷新与加载。
 */
public class XListView extends com.solvivo.jc.widget.XListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXListViewListener(final IXListViewListener l) {
		super.setXListViewListener(l == null ? null : new XListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
				l.onLoadMore();
			}
		});
	}

	/** 加载更多失败 */
	public void loadMoreFailure() {
		setLoadMoreFailed();
	}

	/** 刷新与加载更多的监听 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
