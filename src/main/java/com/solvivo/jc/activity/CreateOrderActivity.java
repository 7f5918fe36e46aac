/*
 * Shows the items picked on an earlier screen that have a non-zero quantity, with their count and
 * price totals, and lets the user pick a pickup date no earlier than today. onResume reads the
 * item list and order id from the intent. It passes the list through filterGoods, which also
 * computes the footer totals, and then binds the adapter. Tapping the view with id ll_header_right
 * calls submitAuxiliary, which posts the items as a JSON string to "AddAuxiliaryForApply". On a
 * success reply the activity sets result code 777 and finishes.
 */
package com.solvivo.jc.activity;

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
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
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
	private ListView orderListView;
	@ViewInject(id = R.id.tv_taketime)
	TextView takeTimeView;
	@ViewInject(id = R.id.tv_ordercount)
	TextView orderCountView;
	@ViewInject(id = R.id.tv_paytotal)
	TextView payTotalView;

	/**
	 * Unfiltered list from the "data" extra; submitAuxiliary skips zero-count entries itself
	 * rather than using the adapter's filtered copy.
	 */
	private List<MinorMaterialInfo> materialList = null;
	/**
	 * Both texts are filled by filterGoods with two decimals, so counts 2 and 3 give "5.00".
	 */
	private String totalPriceText;
	private String totalCountText;
	private String orderId;
	private double totalPrice;
	private double totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.generate_order_activity);
		setLeft1("上一步");
		setTitle("生成订单");
		setRight1("完成");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so the list and totals are rebuilt each time the activity
		// returns to the foreground.
		materialList = (List<MinorMaterialInfo>) getIntent().getSerializableExtra("data");
		orderId = getIntent().getStringExtra("orderid");
		// filterGoods must run before the next two lines because it sets totalCountText and
		// totalPriceText.
		OrderItemAdapter adapter = new OrderItemAdapter(mContext, filterGoods(materialList));
		orderCountView.setText(totalCountText);
		payTotalView.setText(totalPriceText);
		orderListView.setAdapter(adapter);
		takeTimeView.setOnClickListener(this);
		// Resets the date to today on each resume, dropping any earlier pick.
		takeTimeView.setText(getToday());
	}

	/**
	 * 过滤购买数量为0的产品
	 */
	private List<MinorMaterialInfo> filterGoods(List<MinorMaterialInfo> data) {
		List<MinorMaterialInfo> list = new ArrayList<MinorMaterialInfo>();
		// Reset so repeated resumes do not add to the previous totals.
		totalCount = 0;
		totalPrice = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).goodCount != 0) {
				list.add(data.get(i));
				totalCount += data.get(i).goodCount;
				// Count 2 at 1.5 plus count 3 at 2.25 gives 3.0 + 6.75 = 9.75, shown as "9.75".
				totalPrice += data.get(i).goodCount * data.get(i).price;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00");
		totalPriceText = df.format(totalPrice);
		totalCountText = df.format(totalCount);
		return list;
	}

	/**
	 * 提交订单
	 */
	private void submitAuxiliary() {
		HashMap<String, String> jsonmap = new HashMap<String, String>();
		jsonmap.put("orderid", orderId);
		jsonmap.put("time", takeTimeView.getText().toString());
		StringBuilder sb = new StringBuilder();
		// With one item of id 12 and count 2 the result is
		// {"data":[{"Auxiliary":"12","num":"2"}]}.
		String jsonStr = "{\"data\":[";
		for (MinorMaterialInfo info : materialList) {
			if (info.goodCount != 0) {
				sb.append("{\"Auxiliary\":\"" + info.id + "\",\"num\":\"" + info.goodCount + "\"}");
				sb.append(",");
			}
		}
		// Each entry was followed by a comma, and the trailing one is stripped here.
		jsonStr += StringUtils.trimEnd(sb.toString(), ",");
		jsonStr += "]}";
		jsonmap.put("jsonStr", jsonStr);

		final Dialog dialog = ToastUtils2.showLoadingDialog(mContext, "正在加载");
		mHttpApi.post(paramFactory("v3.7", false, "AddAuxiliaryForApply", jsonmap, true), new AjaxCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				// parseSubmitResult calls the base onSuccess and closes the loading dialog before
				// parsing.
				parseSubmitResult((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败!");
			}

			public void parseSubmitResult(String t) {
				super.onSuccess(t);
				dialog.dismiss();
				try {
					FinishOrder result = JsonParser.parse(t, FinishOrder.class);
					// An issuccess value of 1 means the order was accepted; otherwise the server's
					// errormessage is shown, or a generic network message when parsing yielded
					// null.
					if (null != result && result.issuccess == 1) {
						ToastUtils2.showToast(mContext, "订单完成");
						// Result code 777 lets the launching screen tell a completed order from a
						// back press.
						CreateOrderActivity.this.setResult(777);
						finish();
					} else {
						ToastUtils2.showToast(mContext, (null != result) ? result.errormessage : "网络连接失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils2.showToast(mContext, "网络连接失败!");
				}
			}

		}, true);
	}

	class OrderItemAdapter extends BaseAdapter {
		private List<MinorMaterialInfo> items;
		private Context context;

		public OrderItemAdapter(Context context, List<MinorMaterialInfo> list) {
			this.context = context;
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is cached in the row's tag so recycled rows skip the findViewById calls.
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.createorder_activity_item, null);
				holder.goodNameView = (TextView) convertView.findViewById(R.id.tv_good_name);
				holder.goodKindView = (TextView) convertView.findViewById(R.id.tv_good_kind);
				holder.goodPriceView = (TextView) convertView.findViewById(R.id.tv_good_price);
				holder.goodCountView = (TextView) convertView.findViewById(R.id.tv_good_count);
				holder.payTotalItemView = (TextView) convertView.findViewById(R.id.tv_pay_total);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			MinorMaterialInfo info = items.get(position);
			holder.goodNameView.setText(info.brandname + "-" + info.auxiliarycategoryname + "-" + info.texture);
			holder.goodKindView.setText(info.auxiliarycategoryname);
			DecimalFormat df = new DecimalFormat("0.00");
			// Rounds the price in place on the shared item object, so 3.456 becomes 3.46. The
			// totals were already computed in filterGoods from the unrounded price.
			info.price = Double.parseDouble(df.format(info.price));
			holder.goodPriceView.setText("￥" + info.price);
			holder.goodCountView.setText(info.goodCount + "");
			String totalPay = df.format(info.price * info.goodCount);
			holder.payTotalItemView.setText("￥" + totalPay);
			return convertView;
		}

		class ItemHolder {
			public TextView goodNameView;
			public TextView goodKindView;
			public TextView goodPriceView;
			public TextView goodCountView;
			public TextView payTotalItemView;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_header_right:
			// Submits only when the intent list is non-empty; a list whose counts are all zero
			// still submits.
			if (null != materialList && materialList.size() > 0) {
				submitAuxiliary();
			}
			break;
		case R.id.tv_taketime:
			// The picker opens preset to the date currently shown.
			DatePickerPopup datePicker = new DatePickerPopup(this, 2, takeTimeView.getText().toString(), new DatePickerPopup.DateSelectListener() {
				@Override
				public void confirmClick(String date) {
					// A date before today is rejected with a toast, and the previous date is kept.
					if (isDateValid(date)) {
						takeTimeView.setText(date);
					} else {
						ToastUtils2.showToast(mContext, "选择的日期不能早于当日");
					}
				}
			});
			datePicker.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	/**
	 * Compares the parts as numbers because the unpadded strings don't sort as text. A month part
	 * of 10 beats 9 even though "10" sorts before "9" as text, and today itself passes through the
	 * >= on the day.
	 */
	private boolean isDateValid(String dateTime) {
		boolean result;
		String legalDate = getToday();
		// compare year, then month, then day
		if (getDatePart(dateTime, 0) != getDatePart(legalDate, 0)) {
			result = getDatePart(dateTime, 0) > getDatePart(legalDate, 0);
		} else if (getDatePart(dateTime, 1) != getDatePart(legalDate, 1)) {
			result = getDatePart(dateTime, 1) > getDatePart(legalDate, 1);
		} else {
			result = getDatePart(dateTime, 2) >= getDatePart(legalDate, 2);
		}
		return result;
	}

	private String getToday() {
		// Month and day are not zero-padded; getDatePart splits this form on "-".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		Date today = new Date();
		String dateString = sdf.format(today);
		return dateString;
	}

	private int getDatePart(String stringDate, int index) {
		int part = 0;
		// An index above 2 returns 0 without parsing; a string with fewer than three parts throws.
		if (index > 2) {
			return part;
		}
		String[] str = stringDate.split("-");
		part = Integer.parseInt(str[index]);
		return part;
	}
}
