package com.calderel.telvivel.adapter;

import android.view.View;

import com.pelmetro.homecloud.adapter.SplashViewPager;

import java.util.List;

/**
 * The pages of the chat screen's "more" panel (one grid per page), held like HC's guide pages.
 */
public class TypeMoreViewPagerAdapter extends SplashViewPager {

	public TypeMoreViewPagerAdapter(List<View> pages) {
		super(pages);
	}
}
