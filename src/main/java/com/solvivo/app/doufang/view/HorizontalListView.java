package com.solvivo.app.doufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of the adapter's item views; a click on an item goes to itemClickListener with
 * its position (through ListClickListener).
 */
public class HorizontalListView extends HorizontalScrollView {

	ItemClickListener itemClickListener;
	private final LinearLayout container;
	private ListAdapter adapter;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(new ListClickListener(this, i));
			container.addView(item);
		}
	}
}
