package com.pelmetro.homecloud.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 横向列表，与 com.pelmetro.homecloud.view.camera.HorizontalListView 为同一个控件；adapter 数据变化
 * (notifyDataSetChanged) 时重新排列各项
 */
public class HorizontalListView extends com.pelmetro.homecloud.view.camera.HorizontalListView {
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			HorizontalListView.super.setAdapter(mAdapter);
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(observer);
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		super.setAdapter(adapter);
	}
}
