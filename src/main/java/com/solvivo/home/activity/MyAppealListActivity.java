/*
 * Shows the user's appeals as swipeable tabs. A string array supplies the tab titles, and the
 * ViewPager gets one MyAppealFragment per title, built by position. SlidingTopTabWidget is bound
 * to that pager. The search row opens SearchMyAppealActivity with the last scrolled page index,
 * and the back header finishes.
 */
package com.solvivo.home.activity;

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
import com.solvivo.jc.activity.SearchMyAppealActivity;
import com.solvivo.jc.fragment.MyAppealFragment;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.widget.SlidingTopTabWidget;

/**
 * 我的申诉列表
 */
public class MyAppealListActivity extends FragmentActivity implements View.OnClickListener {
	private String[] tabTitles;
	private AppealPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private SlidingTopTabWidget topTabWidget;
	private LinearLayout headerBackLayout;
	private RelativeLayout searchLayout;

	/**
	 * Stays -1 until onPageScrolled first runs. It takes the index of the leftmost visible page,
	 * so mid-swipe from page 1 to page 2 it holds 1.
	 */
	private int currentPage=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appeal);
		tabTitles = getResources().getStringArray(R.array.myappeal_toptab);
		headerBackLayout = (LinearLayout) findViewById(R.id.ll_header_back);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		bindClickListeners();
		
		topTabWidget = (SlidingTopTabWidget) findViewById(R.id.toptab);
		topTabWidget.setDistributeEvenly(true);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new AppealPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPage=position;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		topTabWidget.setViewPager(viewPager);
		topTabWidget.setTabColorProvider(new SlidingTopTabWidget.TabColorProvider() {
			@Override
			public int getTabColor(int position) {
				// Every tab uses the same header color.
				return getResources().getColor(R.color.header_bar);
			}
		});
	}
	
	
	private void bindClickListeners() {
		headerBackLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class AppealPagerAdapter extends FragmentPagerAdapter {

		public AppealPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The title array sets the page count, so adding a title adds a fragment position.
			return tabTitles.length;
		}
	
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment for the position exists in the
			// manager yet.
			return MyAppealFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-"
					+ LogUtils.versionName + "-我的申诉", "点击", "搜索");
			Intent intent = new Intent(MyAppealListActivity.this,
					SearchMyAppealActivity.class);
			// The search screen receives the page index under "current", which is -1 if no scroll
			// has been reported.
			intent.putExtra("current", currentPage);
			startActivity(intent);
			overridePendingTransition(R.anim.animationb, R.anim.animationa);
			break;
		case R.id.ll_header_back:
			finish();
		break;
		default:
			break;
		}
	}
}
