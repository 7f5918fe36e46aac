package com.calderel.telvivel.activity;

import android.os.Bundle;

import com.calderel.telvivel.pager.AddressListPager;

/**
 * 通讯录 (the chat list's contacts button): the same page as the chat tab's contacts.
 */
public class ChatCustomerListActivity extends BaseActivity {

	private AddressListPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pager = new AddressListPager(this);
		setContentView(pager.getRootView());
		setTitle("通讯录");
	}

	@Override
	protected void onResume() {
		super.onResume();
		pager.firstLoadView();
	}

	@Override
	protected void onDestroy() {
		pager.onDestroy();
		super.onDestroy();
	}
}
