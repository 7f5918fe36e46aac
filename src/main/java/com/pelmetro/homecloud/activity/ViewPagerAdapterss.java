package com.pelmetro.homecloud.activity;

import android.view.View;

import com.pelmetro.homecloud.adapter.SplashViewPager;

import java.util.List;

/**
 * 首页(HomeActivity)图表翻页: 每页一个已填好的图表 View (与引导页同一个适配器)。
 */
public class ViewPagerAdapterss extends SplashViewPager {

	public ViewPagerAdapterss(List<View> views) {
		super(views);
	}
}
