package com.solvivo.app.doufang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of the adapter's item views, rebuilt whenever the adapter's data changes, that
 * can scroll to show a given item.
 */
public class HorizontalListViewNew extends HorizontalScrollView {

	private final LinearLayout container;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListViewNew(Context context) {
		this(context, null);
	}

	public HorizontalListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	private void fillViews() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}

	/**
	 * Scrolls so that the item at position (usually the last one added) is in view.
	 */
	public void setToTheEnd(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				if (position >= 0 && position < container.getChildCount()) {
					View child = container.getChildAt(position);
					smoothScrollTo(child.getRight() - getWidth(), 0);
				}
			}
		});
	}
}
