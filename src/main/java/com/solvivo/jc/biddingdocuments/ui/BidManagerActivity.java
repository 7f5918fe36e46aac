/*
 * Screen that hosts the two bidding tabs. onCreate sets the layout, registers the activity with
 * AgentApp, finds the views, then builds the tabs. initTabs attaches a BidManagerVpAdapter to the
 * ViewPager, titled from the BidManager_tab string array, then binds the sliding tab widget to the
 * pager.
 */
package com.solvivo.jc.biddingdocuments.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.biddingdocuments.adapter.BidManagerVpAdapter;
import com.solvivo.jc.widget.SlidingTopTabWidget;
import com.solvivo.jc.widget.SlidingTopTabWidget.TabColorizer;

public class BidManagerActivity extends FragmentActivity {

	private LinearLayout headerBack;
	private SlidingTopTabWidget tabLayout;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bidmanageractivity_layout);
		AgentApp.getInstance().trackActivity(this);
		// initTabs uses the viewPager and tabLayout found here, so this call must come first.
		initViews();
		initTabs();
	}

	private void initViews() {
		headerBack = (LinearLayout) findViewById(R.id.ll_header_back);
		tabLayout = (SlidingTopTabWidget) findViewById(R.id.toptab);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initTabs() {
		String[] titles = getResources().getStringArray(R.array.BidManager_tab);
		viewPager.setAdapter(new BidManagerVpAdapter(getSupportFragmentManager(), titles));
		// Bound only after the adapter is set, so the widget can read the page count and titles
		// from the pager.
		tabLayout.setViewPager(viewPager);
		tabLayout.setCustomTabColorizer(new TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// Every tab gets the same indicator color whatever its position.
				return getResources().getColor(R.color.blue123);
			}
		});
	}

}
