/*
 * Turns the products in SelectMainMaterialActivity.selectedProducts into an order for the order id
 * passed in the launching intent. On create it reads that id, shows today's date as the delivery
 * date, and lists the products with line totals and overall count and price, or shows the no-data
 * layout when there are none. Tapping the date opens a picker whose choice is kept only if it is
 * not before today. The right header button posts each product's id and quantity, with the chosen
 * date, to the AddProductForApply request; on success it sets result code 2 and closes, otherwise
 * it shows the server's error message or a network-failure toast.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.MaterialProduct;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.DatePickerPopup;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MaterialCreateOrderActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_send_goods_time)
	private TextView sendGoodsTimeView;

	@ViewInject(id = R.id.tv_goods_number)
	private TextView goodsNumberView;

	@ViewInject(id = R.id.tv_total_price)
	private TextView totalPriceView;

	@ViewInject(id = R.id.lv)
	private ListView listView;

	@ViewInject(id = R.id.rl_load_no_data)
	private RelativeLayout noDataLayout;

	/**
	 * Built in initViews and shown from onClick, so initViews must run before the date view can be
	 * tapped.
	 */
	private DatePickerPopup timePicker;
	private ProductAdapter productAdapter;
	private String orderId;
	/**
	 * Created in handleHeaderEventRight1 just before submitOrder; both the success and failure
	 * callbacks dismiss it.
	 */
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.material_create_order);
		// The order id is read once here and sent unchanged as the orderid parameter of every
		// submit.
		loadOrderId();
		bindListeners();
		initViews();
	}

	private void bindListeners() {
		sendGoodsTimeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_send_goods_time:
			timePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleHeaderEventlift() {
		super.handleHeaderEventlift();
		finish();
	}

	@Override
	protected void handleHeaderEventRight1(View view) {
		super.handleHeaderEventRight1(view);
		// With no selected products there is nothing to order, so the screen closes without
		// sending a request.
		if (SelectMainMaterialActivity.selectedProducts != null && SelectMainMaterialActivity.selectedProducts.size() > 0) {
			loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载数据...");
			submitOrder();
		} else {
			finish();
		}
	}

	private void submitOrder() {
		// Form fields sent with the request: order id, the operator's soufunid, the delivery date
		// text, and the products as a JSON string.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.log("tag", "orderId" + orderId);
		parameter.put("opersoufunid", mApp.getUserInfo2().soufunid);
		parameter.put("time", sendGoodsTimeView.getText().toString());
		// The JSON built below has the form {"products":[{"productId":...,"quantity":...}]}, with
		// one entry per selected product in list order.
		OrderRequest orderRequst = new OrderRequest();
		List<ProductInfo2> list = new ArrayList<ProductInfo2>();
		for (int i = 0; i < SelectMainMaterialActivity.selectedProducts.size(); i++) {
			MaterialProduct product = SelectMainMaterialActivity.selectedProducts.get(i);
			ProductInfo2 productInfo = new ProductInfo2();
			productInfo.productId = product.id;
			// Quantity is sent as the string form of the product's number, as entered.
			productInfo.quantity = product.number + "";
			list.add(productInfo);
		}
		orderRequst.setProducts(list);
		parameter.put("jsonStr", JSON.toJSONString(orderRequst));
		LogUtils.log("tag", JSON.toJSONString(orderRequst));
		AfinalHttpApi.getInstance().postRequest(paramFactory("v3.7", false, "AddProductForApply", parameter, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleResponse((String) o);
			}

			public void handleResponse(String t) {
				LogUtils.log("tag", "生成订单---" + t);
				// The dialog is dismissed before any parsing so that every outcome closes it.
				loadingDialog.dismiss();
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
				} else {
					// A body that does not parse counts as a network failure; only issuccess equal
					// to "1" counts as success, and any other value shows the server's
					// errormessage.
					RequestResult requestResult = JsonParser.parse(t, RequestResult.class);
					if (requestResult != null) {
						if ("1".equals(requestResult.issuccess)) {
							ToastUtils2.showToast(mContext, "生成订单成功");
							// Result code 2 tells the calling screen that the order was created.
							setResult(2);
							finish();
						} else {
							ToastUtils2.showToast(mContext, requestResult.errormessage);
						}
					} else {
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
			}
		}, true);
	}

	private void loadOrderId() {
		orderId = getIntent().getStringExtra("orderId");
	}

	private void initViews() {
		setLeft1("上一步");
		setTitle("生成订单");
		setRight1("完成");
		timePicker = new DatePickerPopup(mContext, 2, sendGoodsTimeView.getText().toString(), new DatePickerPopup.DateSelectListener() {

			@Override
			public void confirmClick(String date) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// The picker's date must be three dash-separated numbers, year-month-day, or
				// parseInt throws.
				String[] selectArr = date.split("-");
				int selectYear = Integer.parseInt(selectArr[0]);
				int selectMonth = Integer.parseInt(selectArr[1]);
				int selectDay = Integer.parseInt(selectArr[2]);
				// only today or a later date is accepted
				if (selectYear > year || (selectYear == year
						&& (selectMonth > month || (selectMonth == month && selectDay >= day)))) {
					sendGoodsTimeView.setText(date);
				} else {
					ToastUtils2.showToast(mContext, "不能选择今天之前的时间，请重新选择");
				}
			}

		});
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at zero, hence the +1 above; parts are not zero-padded, so the
		// third month is written as 3, not 03.
		sendGoodsTimeView.setText(year + "-" + month + "-" + day);
		if (SelectMainMaterialActivity.selectedProducts != null && SelectMainMaterialActivity.selectedProducts.size() != 0) {
			productAdapter = new ProductAdapter(mContext, SelectMainMaterialActivity.selectedProducts);
			listView.setAdapter(productAdapter);
			// Products with an empty number are left out of both sums. Example: numbers "2" and
			// "1" at prices "3.5" and "10" give a count of 3.00 and a total of 2*3.5 + 1*10 =
			// 17.00.
			double sumNumber = 0.0;
			double sumPrice = 0.0;
			for (int i = 0; i < SelectMainMaterialActivity.selectedProducts.size(); i++) {
				MaterialProduct product = SelectMainMaterialActivity.selectedProducts.get(i);
				if (!StringUtils.isNullOrEmpty(product.number)) {
					sumNumber = sumNumber + Double.parseDouble(product.number);
					sumPrice = sumPrice + Double.parseDouble(product.number) * Double.parseDouble(product.price);
				}
			}
			goodsNumberView.setText(formatMoney(sumNumber + ""));
			totalPriceView.setText(formatMoney(sumPrice + ""));
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	class ProductAdapter extends BaseListAdapter<MaterialProduct> {

		public ProductAdapter(Context context, List<MaterialProduct> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(final View convertView, final int position) {
			ViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.material_create_order_item, null);
				holder.goodsNameView = (TextView) view.findViewById(R.id.tv_goods_name);
				holder.sendTimeView = (TextView) view.findViewById(R.id.tv_goods_send_time);
				holder.unitPriceView = (TextView) view.findViewById(R.id.tv_goods_unit_price);
				holder.numberView = (TextView) view.findViewById(R.id.tv_goods_number);
				holder.totalPriceView = (TextView) view.findViewById(R.id.tv_goods_totoal_price);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MaterialProduct product = mValues.get(position);
			// Non-empty parts are joined with dashes: brand A, subcategory B, style C gives
			// "A-B-C"; with no brand the text starts with "-B".
			String des = "";
			if (!StringUtils.isNullOrEmpty(product.BrandName)) {
				des = des + product.BrandName;
			}

			if (!StringUtils.isNullOrEmpty(product.SubCategoryName)) {
				des = des + "-" + product.SubCategoryName;
			}

			if (!StringUtils.isNullOrEmpty(product.Style)) {
				des = des + "-" + product.Style;
			}
			holder.goodsNameView.setText(des);
			// Supply days are truncated to whole days, so "3.0" or "3.9" both show 3.
			int sendTime = (int) Double.parseDouble(product.SupplyDays);
			holder.sendTimeView.setText(sendTime + "天发货");
			holder.unitPriceView.setText("¥" + formatMoney(product.price));
			holder.numberView.setText(formatMoney(product.number + ""));
			// The line total is number times unit price, or 0 when number is empty; for example 2
			// at 3.5 gives ¥7.00.
			Double value = StringUtils.isNullOrEmpty(product.number) ? 0.0 : Double.parseDouble(product.number) * Double.parseDouble(product.price);
			holder.totalPriceView.setText("¥" + formatMoney(value + ""));
			return view;
		}

		class ViewHolder {
			TextView goodsNameView;
			TextView sendTimeView;
			TextView unitPriceView;
			TextView numberView;
			TextView totalPriceView;
		}

	}

	/**
	 * Formats a numeric string to two decimals, e.g. "17.0" becomes "17.00"; null, empty or
	 * unparseable input returns "0.00".
	 */
	private String formatMoney(String str) {
		String result = "0.00";
		if (StringUtils.isNullOrEmpty(str)) {
		} else {
			try {
				Double value = Double.parseDouble(str);
				DecimalFormat df = new DecimalFormat("0.00");
				result = df.format(value);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Field names become the JSON keys productId and quantity in the submitted jsonStr.
	 */
	class ProductInfo2 implements Serializable {
		public String productId;
		public String quantity;
	}

	/**
	 * Wraps the product list so that it is serialized under the key products.
	 */
	class OrderRequest implements Serializable {
		List<ProductInfo2> products;

		public List<ProductInfo2> getProducts() {
			return products;
		}

		public void setProducts(List<ProductInfo2> data) {
			this.products = data;
		}
	}
}
