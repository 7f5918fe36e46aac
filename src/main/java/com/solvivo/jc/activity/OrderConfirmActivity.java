/*
 * Shows the confirmation screen for an order's changed materials and submits those changes to the
 * server. onCreate reads the order id, total amount and material type from the launching intent.
 * It loads the user's shop items for that order through ShopItemManager and lists only those whose
 * isChanged flag is nonzero. Pressing confirm turns each listed item into an OrderItem (product ID
 * and count) and posts them as JSON in a PlaceOrder request. On a clean success it writes
 * changedItems back through the manager, returns result code 107 and finishes.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solvivo.home.R;
import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.entity.OrderItem;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.ShopItemManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 订单确认界面
 */
public class OrderConfirmActivity extends BaseActivity implements OnClickListener {
	private OrderItemAdapter adapter = null;
	private List<ShopItem> shopItems = new ArrayList<ShopItem>();
	/**
	 * Subset of shopItems with a nonzero isChanged flag; this same list instance is handed to the
	 * adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<ShopItem> changedItems = new ArrayList<ShopItem>();
	/**
	 * Overwritten in initData from the intent, becoming -1 when the extra is absent; the adapter
	 * has branches only for 1 and 0.
	 */
	private int materialType = 1;
	private String totalAmount;
	private String orderId;
	private ShopItemManager shopItemManager = null;
	/**
	 * Rebuilt from changedItems on every confirm press and serialized by submitOrder.
	 */
	List<OrderItem> orderItems = new ArrayList<OrderItem>();
	/**
	 * Created in the request's onStart and dismissed in both onFailure and onSuccess.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_orderconfirm);
		setLeft1("返回");
		setTitle("订单确认");
		bindListeners();
		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		totalAmount = intent.getStringExtra("totalamount");
		// When the amount contains a dot, the dot and everything after it are drawn at 12dip. For
		// "128.50" the index is 3, so ".50" (positions 3 to 6) is small and "128" keeps the view's
		// normal size.
		if (!StringUtils.isNullOrEmpty(totalAmount)) {
			if (totalAmount.contains(".")) {
				int index = totalAmount.indexOf(".");
				SpannableString sss = new SpannableString(totalAmount);
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
				sss.setSpan(ass, index, sss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// append is used instead of setText so the span on the second piece survives; the
				// symbol and the amount are added as two separate appends.
				totalAmountView.append("¥ ");
				totalAmountView.append(sss);
			} else {
				totalAmountView.setText("¥ " + totalAmount);
			}
		}
		materialType = intent.getIntExtra("materialtype", -1);
		shopItemManager = new ShopItemManager(OrderConfirmActivity.this);
		// Items are looked up by the current user's soufunid together with orderId and
		// materialType.
		shopItems = shopItemManager.getShopItems(mApp.getUserInfo2().soufunid, orderId, materialType);
		filterChangedItems();// 筛选有变动的商品
		adapter = new OrderItemAdapter(OrderConfirmActivity.this, changedItems);
		orderListView.setAdapter(adapter);
	}

	/**
	 * 筛选有变动的商品
	 */
	private void filterChangedItems() {
		// Clearing first keeps a repeated call from adding the same items twice.
		changedItems.clear();
		for (int i = 0; i < shopItems.size(); i++) {
			ShopItem shopItem = new ShopItem();
			if (shopItems.get(i).getIsChanged() != 0) {
				changedItems.add(shopItems.get(i));
			}
		}

	}

	/**
	 * 设置各控件监听事件
	 */
	private void bindListeners() {
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 点击监听事件处理
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:// 确定按钮
			// Returns early when isFastClick reports a rapid repeat tap, which keeps the same
			// order from being submitted twice.
			if (ToastUtils2.isFastClick()) {
				return;
			}
			// Cleared so that repeated presses do not pile up items from earlier attempts; only
			// product ID and count are copied into each entry.
			orderItems.clear();
			for (int i = 0; i < changedItems.size(); i++) {
				OrderItem item = new OrderItem();
				if (changedItems.get(i).getIsChanged() != 0) {
					item.ID = changedItems.get(i).getProductID();
					item.Count = changedItems.get(i).getCount();
					orderItems.add(item);
				}

			}
			submitOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存订单（提交订单）
	 */
	private void submitOrder() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderId);
		// The value sent is inverted: materialType 1 sends "0", and any other value, including 0
		// or -1, sends "1".
		map.put("materialtype", materialType == 1 ? 0 + "" : 1 + "");
		// fastjson serializes the list as a JSON array of OrderItem objects carrying ID and Count.
		map.put("materialstring", JSON.toJSONString(orderItems));
		mHttpApi.post(paramFactory("v4.3", false, "PlaceOrder", map, true), new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils2.showToast(OrderConfirmActivity.this, "提交失败，请重新尝试");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				// The response is cast to String; a null or empty body shows the network error
				// toast.
				if (!StringUtils.isNullOrEmpty((String) t)) {
					RequestResult result = JsonParser.parse((String) t, RequestResult.class);
					// When the result is null or has no issuccess value, nothing further is shown,
					// although the dialog has already been dismissed.
					if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
						// Even with issuccess "1", a nonempty errormessage is shown and the screen
						// stays open; only an empty message counts as saved.
						if (result.issuccess.equals("1")) {
							if (!StringUtils.isNullOrEmpty(result.errormessage)) {
								ToastUtils2.showToast(mContext, result.errormessage);
							} else {
								ToastUtils2.showToast(mContext, "保存成功！");
								// Persists the submitted items through the manager so that local
								// data matches what was sent.
								shopItemManager.updateShopItems(changedItems);
								Intent intent = new Intent();
								intent.setClass(OrderConfirmActivity.this, MaterialWaybill.class);
								intent.putExtra("orderId", orderId);
								// Uses the same inversion as the request parameter: 1 becomes 0,
								// and everything else becomes 1.
								intent.putExtra("materialType", materialType == 1 ? 0 : 1);
								// Result code 107 together with orderId and the inverted type goes
								// back to the calling activity's result handler.
								setResult(107, intent);
								finish();
							}
						} else {
							ToastUtils2.showToast(mContext, result.errormessage);
						}
					}

				} else {
					ToastUtils2.showToast(mContext, "网络异常，请稍后重试");

				}

			}
		}, true);
	}

	/**
	 * 确认界面装修材料
	 */
	class OrderItemAdapter extends BaseAdapter {
		/**
		 * Rows are built from changedItems, the list passed in at construction, so any in-place
		 * change to it is reflected on the next redraw.
		 */
		Context context;
		List<ShopItem> items;
		LayoutInflater inflater;

		OrderItemAdapter(Context context, List<ShopItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the id, because items carry no separate key here.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view exists and caches its child views in a
			// ViewHolder stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.orderconfirm_item, null);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_material_icon);
				viewHolder.brandNameView = (TextView) convertView.findViewById(R.id.tv_brandname);
				viewHolder.productNameView = (TextView) convertView.findViewById(R.id.tv_productname);
				viewHolder.modelLabel = (TextView) convertView.findViewById(R.id.tv_model);
				viewHolder.modelValueView = (TextView) convertView.findViewById(R.id.tv_modelvalue);
				viewHolder.standardLabel = (TextView) convertView.findViewById(R.id.tv_standard);
				viewHolder.standardValueView = (TextView) convertView.findViewById(R.id.tv_standardvalue);
				viewHolder.unitView = (TextView) convertView.findViewById(R.id.tv_unit);
				viewHolder.quantityView = (TextView) convertView.findViewById(R.id.tv_quantity);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// An empty picture URL falls back to default_pic; otherwise a 100x100 resized URL is
			// loaded asynchronously.
			if (!StringUtils.isNullOrEmpty(items.get(position).getPicUrl())) {
				String picURL = StringUtils.getResizedImageUrl(items.get(position).getPicUrl(), 100, 100, true);
				ImageLoader2.getInstance().displayImage(context, picURL, viewHolder.iconView);
			} else {
				viewHolder.iconView.setImageResource(R.drawable.default_pic);
			}
			viewHolder.brandNameView.setText("【" + items.get(position).getBrandName() + "】 ");
			viewHolder.productNameView.setText(items.get(position).getProductName());
			// The model is shown only for type 1 with a nonempty value. For any type other than 1
			// or 0, neither branch runs and a recycled row keeps its previous visibility.
			if (materialType == 1) {
				if (!StringUtils.isNullOrEmpty(items.get(position).getModel())) {
					viewHolder.modelLabel.setVisibility(View.VISIBLE);
					viewHolder.modelValueView.setVisibility(View.VISIBLE);
					viewHolder.modelValueView.setText(items.get(position).getModel());
				} else {
					// INVISIBLE rather than GONE keeps the row layout's space reserved.
					viewHolder.modelLabel.setVisibility(View.INVISIBLE);
					viewHolder.modelValueView.setVisibility(View.INVISIBLE);
				}
			} else if (materialType == 0) {
				viewHolder.modelLabel.setVisibility(View.INVISIBLE);
				viewHolder.modelValueView.setVisibility(View.INVISIBLE);
			}
			if (!StringUtils.isNullOrEmpty(items.get(position).getStandard())) {
				viewHolder.standardLabel.setVisibility(View.VISIBLE);
				viewHolder.standardValueView.setVisibility(View.VISIBLE);
				viewHolder.standardValueView.setText(items.get(position).getStandard());
			} else {
				viewHolder.standardLabel.setVisibility(View.INVISIBLE);
				viewHolder.standardValueView.setVisibility(View.INVISIBLE);
			}
			// unitView displays the price, not a unit.
			viewHolder.unitView.setText(items.get(position).getPrice());
			viewHolder.quantityView.setText(items.get(position).getCount());
			return convertView;
		}

		class ViewHolder {
			ImageView iconView;
			TextView brandNameView;
			TextView productNameView;
			TextView modelLabel;
			TextView modelValueView;
			TextView standardLabel;
			TextView standardValueView;
			TextView unitView;
			TextView quantityView;
		}
	}

	/**
	 * The afinal ViewInject annotation binds these fields by resource id; bindListeners and
	 * initData use them in onCreate, so they must already be bound by then.
	 */
	@ViewInject(id = R.id.btn_confirm)
	private Button confirmButton;
	@ViewInject(id = R.id.tv_totalamount)
	private TextView totalAmountView;
	@ViewInject(id = R.id.lv_orderdetails)
	private ListView orderListView;
}
