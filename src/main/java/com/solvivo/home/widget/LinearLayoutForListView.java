package com.solvivo.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that shows the rows of an adapter, for a list inside a ScrollView: each
 * row's view is added, in order, when the adapter is set.
 */
public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Shows the adapter's rows in place of the rows shown before. */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}
}
