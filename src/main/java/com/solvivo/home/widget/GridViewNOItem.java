package com.solvivo.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of H's forms shown whole inside a scrolling page: it takes the height of all its rows
 * instead of scrolling itself.
 */
public class GridViewNOItem extends GridView {

	public GridViewNOItem(Context context) {
		super(context);
	}

	public GridViewNOItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
