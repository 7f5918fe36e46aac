/*
 * Shows the goods the user gave a nonzero quantity, totals them, lets the user pick a pickup date,
 * and submits the order. onResume reads the "data" list and the "orderid" from the launching
 * intent. It filters and totals the list through selectGoods, then binds the filtered list to
 * GoodsAdapter. The header's right button triggers submitOrder, which rebuilds the item list from
 * the unfiltered minorMaterials by the same nonzero rule and sends it with the shown date. On
 * success the activity returns result code 777 and closes.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.FinishOrder;
import com.solvivo.jc.entity.ProductCategory.MinorMaterialInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.widget.DatePickerPopup;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class CreateOrderActivity extends BaseActivity {

	@ViewInject(id = R.id.lv_create_order)
	private ListView goodsListView;

	@ViewInject(id = R.id.tv_ordercount)
	TextView orderCountView;
	@ViewInject(id = R.id.tv_paytotal)
	TextView payTotalView;
	@ViewInject(id = R.id.tv_taketime)
	TextView takeTimeView;

	/**
	 * Unfiltered list from the intent; submitOrder and the header click read it, so it stays null
	 * until onResume runs.
	 */
	private List<MinorMaterialInfo> minorMaterials = null;
	private String orderId;
	/**
	 * The totals are written by selectGoods; the Text fields hold them formatted to two decimals
	 * for the footer views.
	 */
	private String totalCountText;
	private double totalCount;
	private double totalPrice;
	private String totalPayText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.generate_order_activity);
		setLeft1("上一步");
		setHeaderTitle("生成订单");
		setRight1("完成");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume; a missing "data" extra leaves the list null, and selectGoods
		// then throws on data.size().
		minorMaterials = (List<MinorMaterialInfo>) getIntent().getSerializableExtra("data");
		orderId = getIntent().getStringExtra("orderid");

		// selectGoods must run before the two setText calls below, since it fills totalCountText
		// and totalPayText.
		GoodsAdapter adapter = new GoodsAdapter(mContext, selectGoods(minorMaterials));
		orderCountView.setText(totalCountText);
		payTotalView.setText(totalPayText);

		goodsListView.setAdapter(adapter);
		takeTimeView.setOnClickListener(this);
		// Resets the pickup date to today on every resume, so a date picked earlier is replaced
		// when the activity comes back to the foreground.
		takeTimeView.setText(getToday());
	}

	/**
	 * 选择需要购买的商品
	 */
	private List<MinorMaterialInfo> selectGoods(List<MinorMaterialInfo> data) {
		List<MinorMaterialInfo> list = new ArrayList<MinorMaterialInfo>();
		totalCount = 0;
		totalPrice = 0;

		// Example: counts 2 and 0 at prices 3.5 and 9 keep only the first item, giving totalCount
		// 2 ("2.00") and totalPrice 7.0 ("7.00").
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).goodCount != 0) {
				list.add(data.get(i));
				totalCount += data.get(i).goodCount;
				totalPrice += data.get(i).goodCount * data.get(i).price;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00");
		totalPayText = df.format(totalPrice);
		totalCountText = df.format(totalCount);

		return list;
	}

	class GoodsAdapter extends BaseAdapter {

		private Context context;
		private List<MinorMaterialInfo> goods;

		public GoodsAdapter(Context context, List<MinorMaterialInfo> list) {
			this.context = context;
			this.goods = list;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.createorder_activity_item, null);

				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_good_name);
				holder.kindView = (TextView) convertView
						.findViewById(R.id.tv_good_kind);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tv_good_price);
				holder.countView = (TextView) convertView
						.findViewById(R.id.tv_good_count);
				holder.payTotalView = (TextView) convertView
						.findViewById(R.id.tv_pay_total);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MinorMaterialInfo info = goods.get(position);
			holder.nameView.setText(info.brandname + "-" + info.auxiliarycategoryname + "-" + info.texture);
			holder.kindView.setText(info.auxiliarycategoryname);
			DecimalFormat df = new DecimalFormat("0.00");
			// Rounds the price to two decimals and writes it back into the item object, which is
			// the same object held in minorMaterials; for example, 3.456 becomes 3.46.
			info.price = Double.parseDouble(df.format(info.price));
			holder.priceView.setText("￥" + info.price);
			holder.countView.setText(info.goodCount + "");

			// 计算小计总价
			String totalPay = df.format(info.price * info.goodCount);
			holder.payTotalView.setText("￥" + totalPay);
			return convertView;
		}

		class ViewHolder {
			public TextView nameView;
			public TextView kindView;
			public TextView priceView;
			public TextView countView;
			public TextView payTotalView;
		}
	}

	private void submitOrder() {
		HashMap<String, String> jsonmap = new HashMap<String, String>();
		jsonmap.put("orderid", orderId);
		jsonmap.put("time", takeTimeView.getText().toString());

		StringBuilder sb = new StringBuilder();
		String jsonStr = "{\"data\":[";
		// Sends only items with a nonzero count, the same rule as selectGoods. Each entry carries
		// the item id as Auxiliary and the count as num, both quoted as strings, and is followed
		// by a comma.
		for (MinorMaterialInfo info : minorMaterials) {
			if (info.goodCount != 0) {
				sb.append("{\"Auxiliary\":\"" + info.id + "\",\"num\":\"" + info.goodCount + "\"}");
				sb.append(",");
			}
		}
		// The trailing separator left after the last entry is handed to trimEnd together with ",".
		jsonStr += StringUtils.trimEnd(sb.toString(), ",");
		jsonStr += "]}";
		jsonmap.put("jsonStr", jsonStr);
		// Shown from onStart; both result callbacks dismiss it before reporting.
		final Dialog dialog = ToastUtils.createProgressDialog(mContext, "正在加载");

		httpClient.get(
				buildRequestUrl("3.7.0", false, "AddAuxiliaryForApply", jsonmap, true),
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						ToastUtils.showToast(mContext, "网络连接失败!");
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					};

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						dialog.dismiss();
						try {
							FinishOrder result = JsonParser.parse(t, FinishOrder.class);

							// Only issuccess 1 counts as success. A null parse result falls back
							// to the network-failure message.
							if (result != null && result.issuccess == 1) {
								ToastUtils.showToast(mContext, "订单完成");
								setResult(777);
								finish();
							} else {
								ToastUtils.showToast(mContext, (result != null ? result.errormessage : "网络连接失败!"));
							}

						} catch (Exception e) {
							// Any parse exception is reported to the user as a network failure.
							e.printStackTrace();
							ToastUtils.showToast(mContext, "网络连接失败!");
						}
					};
				}, true);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.ll_header_right:
			// Submission is skipped silently when the intent list is null or empty.
			if (minorMaterials != null && minorMaterials.size() > 0) {
				submitOrder();
			}
			break;
		case R.id.tv_taketime:
			DatePickerPopup datePicker = new DatePickerPopup(this, 2, takeTimeView.getText().toString(), new DatePickerPopup.DateSelectListener() {

				@Override
				public void confirmClick(String date) {
					// A date before today is rejected with a toast, and the shown date stays as it
					// was.
					if (isNotBeforeToday(date))
						takeTimeView.setText(date);
					else {
						ToastUtils.showToast(mContext, "选择的日期不能早于当日");
					}
				}
			});
			datePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	/**
	 * Compares the parts as numbers rather than as strings, so a one-digit month orders correctly
	 * against a two-digit one. The first part that differs decides, and an equal day counts as not
	 * before today.
	 */
	private boolean isNotBeforeToday(String DateTime) {
		String legalDate = getToday();
		// 依次比较年、月、日
		int yearDiff = parseDatePart(DateTime, 0) - parseDatePart(legalDate, 0);
		if (yearDiff != 0)
			return yearDiff > 0;
		int monthDiff = parseDatePart(DateTime, 1) - parseDatePart(legalDate, 1);
		if (monthDiff != 0)
			return monthDiff > 0;
		return parseDatePart(DateTime, 2) >= parseDatePart(legalDate, 2);
	}

	private String getToday() {
		// Month and day are unpadded, in year-month-day order; parseDatePart relies on the "-"
		// separators and this part order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		Date today = new Date();
		String dateString = sdf.format(today);
		return dateString;
	}

	private int parseDatePart(String StringDate, int index) {
		int value = 0;
		// Indexes above 2 yield 0. A part that is not a number makes Integer.parseInt throw, and a
		// string with fewer parts throws ArrayIndexOutOfBoundsException.
		if (index > 2)
			return value;
		String[] parts = StringDate.split("-");
		value = Integer.parseInt(parts[index]);
		return value;
	}
}
