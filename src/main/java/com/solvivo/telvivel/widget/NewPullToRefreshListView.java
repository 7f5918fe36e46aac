package com.solvivo.telvivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of search results that loads more pages; the screen calls onRefreshComplete when a load ends.
 */
public class NewPullToRefreshListView extends ListView {

	public NewPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A load ended: the list shows the new rows. */
	public void onRefreshComplete() {
		invalidateViews();
	}
}
