/*
 * Pager adapter with exactly two pages: position 0 builds a BidManagerFragment and position 1 a
 * MineContributeFragment, each given its position, and page titles come straight from the supplied
 * array.
 */
package com.solvivo.jc.biddingdocuments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solvivo.jc.biddingdocuments.ui.BidManagerFragment;
import com.solvivo.jc.biddingdocuments.ui.MineContributeFragment;

public class BidManagerVpAdapter extends FragmentPagerAdapter {
	/**
	 * Fixed page count; the titles array must hold at least this many entries or getPageTitle
	 * throws.
	 */
	private final int pageCount = 2;
	private String[] titles;

	public BidManagerVpAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = BidManagerFragment.newInstance(position);
			break;
		case 1:
			fragment = MineContributeFragment.newInstance(position);
			break;
		// Unreachable while getCount returns 2; any other position yields null.
		default:
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
