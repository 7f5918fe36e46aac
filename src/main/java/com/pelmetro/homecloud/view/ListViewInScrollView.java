package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 里的 ListView：按内容全部展开，不自己滚动
 */
public class ListViewInScrollView extends com.solvivo.jc.widget.ListViewInScrollView {

	public ListViewInScrollView(Context context) {
		super(context);
	}

	public ListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
