package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 里的 ExpandableListView：按内容全部展开，不自己滚动
 */
public class ExpandableListViewInScrollView extends com.solvivo.jc.widget.ExpandableListViewInScrollView {

	public ExpandableListViewInScrollView(Context context) {
		super(context);
	}

	public ExpandableListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
