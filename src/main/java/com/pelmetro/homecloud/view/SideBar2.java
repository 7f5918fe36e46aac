package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表右侧的字母索引条：手指按到/滑过某个字母时通知监听，并在 TextView 里把字母放大显示（即 MySideBar）
 */
public class SideBar2 extends MySideBar {

	public SideBar2(Context context) {
		super(context);
	}

	public SideBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
