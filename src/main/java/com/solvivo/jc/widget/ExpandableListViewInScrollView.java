package com.solvivo.jc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在 ScrollView 中的可展开列表: 按全部内容的高度测量, 不自己滚动
 */
public class ExpandableListViewInScrollView extends ExpandableListView {

	public ExpandableListViewInScrollView(Context context) {
		super(context);
	}

	public ExpandableListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
