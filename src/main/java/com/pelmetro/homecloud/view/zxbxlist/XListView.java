package com.pelmetro.homecloud.view.zxbxlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多的列表，与 com.pelmetro.homecloud.view.xlist.XListView 为同一个控件；
 * 页面用 IXListViewListener 监听刷新与加载。
 */
public class XListView extends com.pelmetro.homecloud.view.xlist.XListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
