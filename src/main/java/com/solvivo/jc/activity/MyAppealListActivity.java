/*
 * Shows the user's appeals as swipeable tabs, with one MyAppealFragment per title in
 * R.array.myappeal_toptab, each created with its tab index. TabPagerAdapter feeds the ViewPager,
 * which is bound to SlidingTopTabWidget, and every indicator is painted in the header bar color. A
 * page listener records the current page and sends one analytics event per selected tab. The
 * search row passes that page index to SearchMyAppealActivity, and the back row finishes the
 * activity.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.home.R;
import com.solvivo.jc.fragment.MyAppealFragment;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.SlidingTopTabWidget;

/**
 * @描述：我的诉诸列表
 */
public class MyAppealListActivity extends FragmentActivity implements View.OnClickListener {
 
    private SlidingTopTabWidget topTabs;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;
    private String[] tabTitles ;
    private LinearLayout headerBackLayout;
    private RelativeLayout searchLayout;
    /**
     * Starts at -1 and is set only from onPageScrolled, so a search tapped before any scroll
     * callback passes -1. During a swipe it holds the left page's index: dragging from tab 1
     * toward tab 2 reports 1 until the swipe settles.
     */
    private int currentPage=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appeal);
		// tabTitles must be loaded before the adapter is created, because getCount and
		// getPageTitle read it.
		tabTitles = getResources().getStringArray(R.array.myappeal_toptab);
		headerBackLayout = (LinearLayout) this.findViewById(R.id.ll_header_back);
		searchLayout = (RelativeLayout) this.findViewById(R.id.rl_search);
		bindClickListeners();
		
		topTabs = (SlidingTopTabWidget) findViewById(R.id.toptab);
		topTabs.setDistributeEvenly(true);
		pager = (ViewPager) findViewById(R.id.pager);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage=position;
			}

			@Override
			public void onPageSelected(int position) {
				// position indexes tabTitles and stays in range, because the adapter has exactly
				// tabTitles.length pages.
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"我的申诉","点击", tabTitles[position]);
			}

		});
		topTabs.setViewPager(pager);
		topTabs.setCustomTabColorizer(new SlidingTopTabWidget.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.header_bar);
			}
		});

	}

	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners() {
		headerBackLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
 

	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			 // Each page is a new fragment keyed only by its position. FragmentPagerAdapter asks
			 // for one only when the manager does not already hold a fragment for that position.
			 return MyAppealFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	/**
	 * 处理控件的点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:	
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"我的申诉","点击", "查找");
			Intent intent = new Intent(this, SearchMyAppealActivity.class);
			// Passes currentPage under the extra "current", and that value may still be -1.
			intent.putExtra("current", currentPage);
			startActivity(intent);
			overridePendingTransition(R.anim.animationb, R.anim.animationa);
			break;
		case R.id.ll_header_back:// 头部返回键
			finish();
			break;

		default:
			break;
		}

	}
	

}
