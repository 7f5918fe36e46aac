/*
 * Shows the changed items of a locally stored order for confirmation and submits them to the
 * server. onCreate wires the confirm button and calls initData, which formats the total from the
 * launching intent, loads the order's cart rows through CartManager, keeps only rows with a
 * nonzero isChanged in changedItems and gives that same list to OrderAdapter. A confirm click
 * turns changedItems into OrderItem entries, and submitOrder posts them as JSON. On a clean
 * success the local rows are deleted and the activity finishes with result code 107, passing the
 * order id and the mapped material type back to the caller.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.entity.OrderItem;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.manager.CartManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 确认下单
 * 
 * **/
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.btn_confirm)
	private Button confirmButton;
	@ViewInject(id = R.id.tv_totalamount)
	private TextView totalAmountView;
	@ViewInject(id = R.id.lv_orderdetails)
	private ListView orderDetailsList;
	private String orderId;
	private String totalAmount;
	private Dialog progressDialog;
	private OrderAdapter adapter = null;
	/**
	 * Holds every row CartManager returns for this user, order and type. changedItems is the
	 * subset that is shown and submitted, and the adapter keeps a reference to changedItems
	 * itself, so that list is refilled in place with clear and add rather than replaced.
	 */
	private List<ShopItem> shopItems = new ArrayList<ShopItem>();
	private List<ShopItem> changedItems = new ArrayList<ShopItem>();
	/**
	 * This start value is overwritten in initData by the intent extra.
	 */
	private int materialType = 1;
	private CartManager orderManager = null;
	/**
	 * Rebuilt from changedItems on each confirm click and serialized by submitOrder.
	 */
	List<OrderItem> orderItems = new ArrayList<OrderItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_orderconfirm);
		setLeft1("返回");
		setTitle("订单确认");
		// Both run after setView because they use views from the activity_orderconfirm layout.
		bindClickListener();
		initData();
	}

	/** 初始化订单数据 **/
	private void initData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		totalAmount = intent.getStringExtra("totalamount");
		// With no total extra, the amount view keeps whatever the layout defines. If the total has
		// a decimal point, everything from the point onward is drawn at 12 dp (AbsoluteSizeSpan
		// with dip set to true). For "128.50" the index is 3, so ".50" is small, "128" keeps the
		// view's size, and the view reads "¥ 128.50".
		if (!StringUtils.isNullOrEmpty(totalAmount)) {
			if (totalAmount.contains(".")) {
				int index = totalAmount.indexOf(".");
				SpannableString sss = new SpannableString(totalAmount);
				sss.setSpan(new AbsoluteSizeSpan(12, true), index, sss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				totalAmountView.append("¥ ");
				totalAmountView.append(sss);
			} else
				totalAmountView.setText("¥ " + totalAmount);
		}
		// The value is -1 when the extra is absent. submitOrder then sends "1", and the adapter's
		// model branch matches neither 1 nor 0.
		materialType = intent.getIntExtra("materialtype", -1);
		orderManager = new CartManager(this);
		shopItems = orderManager.getShopItems(app.getUserInfo().soufunid, orderId, materialType);
		// changedItems must be filled before the adapter is created, because the adapter keeps
		// this list rather than a copy.
		filterChangedItems();
		adapter = new OrderAdapter(this, changedItems);
		orderDetailsList.setAdapter(adapter);
	}

	/**
	 * 过滤出订单中发生变化的产品
	 * */
	private void filterChangedItems() {
		// Clearing first keeps repeated calls from duplicating rows. Any nonzero isChanged value
		// counts as changed.
		changedItems.clear();
		// filter the items
		for (int i = 0; i < shopItems.size(); i++) {
			@SuppressWarnings("unused")
			ShopItem item = new ShopItem();
			if (shopItems.get(i).getIsChanged() != 0) {
				changedItems.add(shopItems.get(i));
			}
		}
	}

	private void bindClickListener() {
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:
			// 遍历本地订单，根据isChanged是否为0来选择性地提交数据
			if (!ToastUtils.isFastClick()) {
				orderItems.clear();
				for (int i = 0; i < changedItems.size(); i++) {
					OrderItem item = new OrderItem();
					if (changedItems.get(i).getIsChanged() != 0) {
						// Only the product id and the quantity are sent for each row.
						item.ID = changedItems.get(i).getProductID();
						item.Count = changedItems.get(i).getCount();
						orderItems.add(item);
					}
				}
				submitOrder();
			}
			break;
		}
	}

	private void submitOrder() {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("orderid", orderId);
		// The server flag is the reverse of the local type: a local 1 sends "0", and any other
		// local value (0 or the -1 default) sends "1". The same mapping goes into the result
		// intent on success.
		parMap.put("materialtype", (materialType == 1 ? 0 : 1) + "");
		// fastjson serializes the OrderItem list as a JSON array with one object per changed row,
		// holding its ID and Count.
		parMap.put("materialstring", JSON.toJSONString(orderItems));
		httpClient.post(buildUrl("4.3.0", false, "PlaceOrder", parMap, true), new AjaxCallBack() {

			@Override
			public void onSuccess(Object result) {
				handleSubmitResult((String) result);
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog created here is dismissed in both onFailure and handleSubmitResult.
				progressDialog = ToastUtils.showProgressDialog(context, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(OrderConfirmActivity.this, "提交失败，请重新尝试");
			}

			public void handleSubmitResult(String response) {
				super.onSuccess(response);
				// An empty response shows a network toast. If issuccess is "1" and the server sent
				// an error message, that message is shown and the page stays open. If issuccess is
				// "1" with no message, this is the only path that deletes local rows and finishes.
				// Any other issuccess shows the server message. An unparsable body or an empty
				// issuccess only closes the dialog.
				progressDialog.dismiss();
				if (!StringUtils.isNullOrEmpty(response)) {
					RequestResult bean = JsonParser.parse(response, RequestResult.class);
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						if (bean.issuccess.equals("1")) {
							if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
								ToastUtils.showToast(context, bean.errormessage);
							} else {
								ToastUtils.showToast(context, "保存成功！");
								// 删除订单中的本地数据
								orderManager.deleteShopItems(changedItems);

								Intent intent = new Intent();
								// The class set on this intent starts nothing. setResult only
								// returns the intent and its extras to the activity that launched
								// this one for a result.
								intent.setClass(OrderConfirmActivity.this, com.solvivo.home.activity.MaterialWaybill.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("materialType", materialType == 1 ? 0 : 1);
								setResult(107, intent);
								finish();
							}
						} else {
							ToastUtils.showToast(context, bean.errormessage);
						}
					}
				} else {
					ToastUtils.showToast(context, "网络异常，请稍后重试");
				}
			}

		}, true);
	}

	/**
	 * 确认订单的适配器
	 * */
	class OrderAdapter extends BaseAdapter {
		/**
		 * Refers to the activity's changedItems list, not a copy.
		 */
		List<ShopItem> items;
		Context context;
		LayoutInflater inflater;

		OrderAdapter(Context context, List<ShopItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(this.context);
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.orderconfirm_item, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_material_icon);
				viewHolder.brandName = (TextView) convertView.findViewById(R.id.tv_brandname);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.tv_productname);
				viewHolder.model = (TextView) convertView.findViewById(R.id.tv_model);
				viewHolder.modelValue = (TextView) convertView.findViewById(R.id.tv_modelvalue);
				viewHolder.standard = (TextView) convertView.findViewById(R.id.tv_standard);
				viewHolder.standardValue = (TextView) convertView.findViewById(R.id.tv_standardvalue);
				viewHolder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
				viewHolder.quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The placeholder is set explicitly when there is no picture, so a recycled row does
			// not keep the previous item's image. Pictures are requested at 100x100 through
			// resizeImageUrl.
			if (!StringUtils.isNullOrEmpty(items.get(position).getPicUrl())) {
				String picURL = StringUtils.resizeImageUrl(items.get(position).getPicUrl(), 100, 100, true);
				ImageLoader.getInstance().displayImage(picURL, viewHolder.icon);
			} else {
				viewHolder.icon.setImageResource(R.drawable.sc_material_bg);
			}
			viewHolder.brandName.setText("【" + items.get(position).getBrandName() + "】 ");
			viewHolder.productName.setText(items.get(position).getProductName());
			// Type 1 shows the model only when it has a value, and type 0 always hides it.
			// INVISIBLE keeps the row's layout space. For any other type, the visibility from the
			// layout or the recycled row is left unchanged.
			if (materialType == 1) {
				if (!StringUtils.isNullOrEmpty(items.get(position).getModel())) {
					viewHolder.model.setVisibility(View.VISIBLE);
					viewHolder.modelValue.setVisibility(View.VISIBLE);
					viewHolder.modelValue.setText(items.get(position).getModel());
				} else {
					viewHolder.model.setVisibility(View.INVISIBLE);
					viewHolder.modelValue.setVisibility(View.INVISIBLE);
				}
			} else if (materialType == 0) {
				viewHolder.model.setVisibility(View.INVISIBLE);
				viewHolder.modelValue.setVisibility(View.INVISIBLE);
			}
			if (!StringUtils.isNullOrEmpty(items.get(position).getStandard())) {
				viewHolder.standard.setVisibility(View.VISIBLE);
				viewHolder.standardValue.setVisibility(View.VISIBLE);
				viewHolder.standardValue.setText(items.get(position).getStandard());
			} else {
				viewHolder.standard.setVisibility(View.INVISIBLE);
				viewHolder.standardValue.setVisibility(View.INVISIBLE);
			}
			// The unit view shows the item's price.
			viewHolder.unit.setText(items.get(position).getPrice());
			viewHolder.quantity.setText(items.get(position).getCount());
			return convertView;
		}

		/**
		 * Holds a row's child views, found once when the row is inflated and stored as its tag, so
		 * recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView icon;
			TextView brandName;
			TextView productName;
			TextView model;
			TextView modelValue;
			TextView standard;
			TextView standardValue;
			TextView unit;
			TextView quantity;
		}
	}
}
