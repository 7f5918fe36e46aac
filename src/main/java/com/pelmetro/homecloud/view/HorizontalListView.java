package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向列表，与 com.pelmetro.homecloud.view.camera.HorizontalListView 为同一个控件
 */
public class HorizontalListView extends com.pelmetro.homecloud.view.camera.HorizontalListView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
