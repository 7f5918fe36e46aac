package com.solvivo.telvivel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List of search results that loads more pages: the pull-to-refresh list (its header row comes
 * first, so the screen's rows start at position 1); the screen calls onRefreshComplete when a load
 * ends.
 */
public class NewPullToRefreshListView extends com.solvivo.jc.widget.PullToRefreshListView {

	public NewPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
