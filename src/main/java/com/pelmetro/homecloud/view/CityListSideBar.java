package com.pelmetro.homecloud.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表右侧的字母索引条：手指按到/滑过某个字母时通知监听，并在 TextView 里把字母放大显示（即 MySideBar）
 */
public class CityListSideBar extends MySideBar {

	public CityListSideBar(Context context) {
		super(context);
	}

	public CityListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CityListSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
