/*
 * Shows the result screen after a payment and sends the user on from it. The extras "tradecode",
 * "category" and "flag" are read once in onCreate, and every handler uses them afterwards. Flag 0
 * is an order payment: the page shows an order link and a back-home link. Flag 1 is a purchase: it
 * shows a details link and hides back-home. The link opens an order-detail screen for flag 0 and
 * billing details for any other flag. Each route finishes this screen.
 */
package com.pelmetro.homecloud.activity.hc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.ADOrderDetailsActivity;
import com.pelmetro.homecloud.activity.BillingDetailsActivity;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.OrderDetailsActivity;

public class PaySuccessActivity extends BaseActivity {

	private TextView tv_back_home;
	private TextView success_result_view;
	private TextView drop_order_list_view;
	/**
	 * Passed unchanged as the "orderid" extra to whichever order-detail screen is opened.
	 */
	private String tradecode;
	private int flag;
	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layout_activity_enterprise_pay_success, true);
		setTitle("支付结果");
		tradecode = getIntent().getStringExtra("tradecode");
		category = getIntent().getStringExtra("category");
		// A missing extra gives 0, so callers that omit it get the order-payment layout and
		// routes.
		flag = getIntent().getIntExtra("flag", 0);
		initViews();
		registerLisener();
	}

	private void initViews() {
		tv_back_home = (TextView) findViewById(R.id.tv_back_home);
		success_result_view = (TextView) findViewById(R.id.success_result_view);
		drop_order_list_view = (TextView) findViewById(R.id.drop_order_list_view);
		// Only 0 and 1 change the screen; any other flag keeps the layout's own texts and the
		// back-home link's visibility from XML.
		if (flag == 0) {
			success_result_view.setText("交易成功");
			drop_order_list_view.setText("查看订单");
			tv_back_home.setVisibility(View.VISIBLE);
		} else if (flag == 1) {
			success_result_view.setText("购买成功");
			drop_order_list_view.setText("查看明细");
			tv_back_home.setVisibility(View.GONE);
		}
	}

	private void registerLisener() {
		drop_order_list_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any non-zero flag, not just 1, falls to the else branch and opens billing
				// details with no extras; category only matters when flag is 0.
				if (flag == 0) {
					if ("ad".equals(category)) {
						Intent intent = new Intent(mContext,
								ADOrderDetailsActivity.class);
						intent.putExtra("orderid", tradecode);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								OrderDetailsActivity.class);
						intent.putExtra("orderid", tradecode);
						startActivity(intent);
					}
				} else {
					startActivity(new Intent(mContext,
							BillingDetailsActivity.class));
				}
				// Finishing takes this result page out of the back stack, so Back from the opened
				// screen does not return here.
				finish();
			}
		});

		tv_back_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("switchId", 0);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 重写父类方法，交易成功时回到主界面
	 */
	@Override
	protected void handleHeaderEventlift() {
		// Header back goes to the main tab screen only for order payments; for other flags it just
		// closes this page.
		if (flag == 0) {
			Intent intent = new Intent(mContext, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("switchId", 0);
			startActivity(intent);
		}
		finish();
	}
}
