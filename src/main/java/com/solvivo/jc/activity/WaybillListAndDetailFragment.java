/*
 * Shows a waybill's order, waybill and supplier details and its products in a list, in one of two
 * modes chosen by the host activity in initViews. Under WaybillDetailActivity it shows status and
 * order time and only the first product, with a "view all" link that expands the list. Under
 * WaybillListActivity it lists every product and gives each row an apply button that opens
 * ApplyBackOrAddActivity. sourceType records the mode for ProductAdapter, which reads the
 * fragment's products and billItem on every getView call.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.BillInfoList.BillItem;
import com.solvivo.jc.entity.ProductInfo;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WaybillListAndDetailFragment extends Fragment implements
		OnClickListener {
	AfinalHttpApi httpApi;
	BillItem billItem;
	ProductAdapter adapter;
	@ViewInject(id = R.id.xlv_aftersale_orders)
	private ListView orderListView;
	@ViewInject(id = R.id.tv_oderid)
	private TextView orderIdText;
	@ViewInject(id = R.id.tv_waybill_id)
	private TextView waybillIdText;
	@ViewInject(id = R.id.tv_waybill_state)
	private TextView waybillStateText;
	@ViewInject(id = R.id.tv_ordertime)
	private TextView orderTimeText;
	@ViewInject(id = R.id.tv_providername)
	private TextView providerNameText;
	@ViewInject(id = R.id.tv_contact_provider)
	private RelativeLayout contactProviderLayout;
	@ViewInject(id = R.id.tv_viewall)
	private TextView viewAllText;
	/**
	 * 1 for the detail host, 2 for the list host, 0 if neither; only 1 and 2 change the apply
	 * button.
	 */
	private int sourceType;

	/**
	 * Rows shown by the adapter; initViews and onViewAllClick fill it, and the adapter keeps no
	 * copy of its own.
	 */
	ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpApi = AfinalHttpApi.getInstance();
		// Created here, before onCreateView, so initViews can attach it to the list at once.
		adapter = new ProductAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waybill_list_detail,
				container, false);
		initViews(view);
		return view;
	}

	// 按所有行的实际高度设置列表高度，使其完整显示
	public void setListHeight(ListView listView) {
		// Each row is built fresh with a null convertView and measured unconstrained, then the
		// divider gaps are added. For example, three 100-pixel rows with a 2-pixel divider give
		// 300 + 2 × 2 = 304.
		int totalHeight = 0;
		Adapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, listView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}
		totalHeight += listView.getDividerHeight() * (listView.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	private void initViews(View view) {
		// Injection fills the annotated view fields, so it must come before any of them is used.
		FinalActivity.initInjectedView(this, view);

		contactProviderLayout.setOnClickListener(this);
		viewAllText.setOnClickListener(this);

		orderListView.setAdapter(adapter);
		Activity aty = getActivity();
		if (aty instanceof WaybillDetailActivity) {
			billItem = ((WaybillDetailActivity) aty).getBillItem();

			waybillStateText.setVisibility(View.VISIBLE);
			orderTimeText.setVisibility(View.VISIBLE);

			if (billItem != null) {
				if (billItem.isReturn) {
					waybillStateText.setText(billItem.ReturnStatusName);
				} else {
					waybillStateText.setText(billItem.BillStatusName);
				}
				orderTimeText.setText("下单时间：" + billItem.CreateTime);
				// Hidden by default while keeping its space, and shown with the total only when
				// there is more than one product; five products read 查看全部（5）.
				viewAllText.setVisibility(View.INVISIBLE);
				if (billItem.ProductInfoList.size() > 1) {
					viewAllText.setVisibility(View.VISIBLE);
					viewAllText.setText("查看全部（" + billItem.ProductInfoList.size()
							+ "）");
				}
				// Only the first product is shown at first, so ProductInfoList must hold at least
				// one item here.
				products.add(billItem.ProductInfoList.get(0));
				adapter.notifyDataSetChanged();
			}

			sourceType = 1;
		} else if (aty instanceof WaybillListActivity) {
			// This branch needs the activity to have a BillItem extra, since its product list is
			// read at once.
			billItem = ((WaybillListActivity) aty).getBillItem();
			products.addAll(billItem.ProductInfoList);

			waybillStateText.setVisibility(View.GONE);
			orderTimeText.setVisibility(View.GONE);
			viewAllText.setVisibility(View.GONE);

			sourceType = 2;
		}

		// When no bill was found, the header texts stay as laid out.
		if (billItem != null) {
			orderIdText.setText("订单编号：" + billItem.OrderID);
			waybillIdText.setText("运单编号：" + billItem.BillID);
			providerNameText.setText(billItem.SupplierName);
		}
		
		adapter.notifyDataSetChanged();
	}

	public void onViewAllClick(View view) {
		// Swaps the single first product for the full list, then sizes the list view to all of its
		// rows.
		viewAllText.setVisibility(View.INVISIBLE);
		products.clear();
		products.addAll(billItem.ProductInfoList);
		adapter.notifyDataSetChanged();
		setListHeight(orderListView);
	}

	public void onContactProviderClick(View view) {
		// Opens the dialer with the supplier's number filled in rather than placing the call; a
		// null or empty number only shows a toast.
		if (!StringUtils.isNullOrEmpty(billItem.SupplierPhone)) {
			Uri uri=Uri.parse("tel:"+billItem.SupplierPhone);
			Intent intent = new Intent(Intent.ACTION_DIAL,uri);
			startActivity(intent);
		}else{
			ToastUtils2.showToast(getActivity(), "该供应商无联系电话");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_contact_provider:
			onContactProviderClick(v);
			break;
		case R.id.tv_viewall:
			onViewAllClick(v);
			break;
		}
	}

	class ProductAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public ProductAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ProductViewHolder();
				convertView = inflater.inflate(R.layout.list_waybill_item, null);
				FinalActivity.initInjectedView(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProductViewHolder) convertView.getTag();
			}

			// Declared final so the apply button's listener can capture this row's product.
			final ProductInfo info = products.get(position);

			if (info != null) {
				ImageLoader2.getInstance().displayImage(
						getActivity(),
						StringUtils.getResizedImageUrl(info.PicUrl, 90, 90, true),
						viewHolder.productImage);
				viewHolder.nameText.setText("【" + info.BrandName + "】" + info.ProductName);
				viewHolder.modelText.setText("型号：" + info.Model);
				viewHolder.standardText.setText("规格：" + info.Standard);
				viewHolder.priceText.setText("单价：￥" + StringUtils.formatAmount(info.Price));
				viewHolder.countText.setText("数量：" + info.Count);
			}

			// For material type "0", both the model and specification lines show. For any other
			// non-null type, the specification line is hidden and the model line shows the
			// specification instead. A null type leaves both as set above.
			if (billItem.MaterialType != null) {
				if (billItem.MaterialType.equals("0")) {
					viewHolder.standardText.setVisibility(View.VISIBLE);
				} else {
					viewHolder.standardText.setVisibility(View.INVISIBLE);
					viewHolder.modelText.setText("规格：" + info.Standard);
				}
			}

			if (1 == sourceType) {
				viewHolder.applyText.setVisibility(View.GONE);
			} else if(2 == sourceType){
				viewHolder.applyText.setVisibility(View.VISIBLE);
				// The listener is set again on every bind, so a recycled row opens the apply
				// screen for its current product, passing the bill and order IDs, the product and
				// the material type.
				viewHolder.applyText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						LogUtils.log("waybilllistacitvity", "进入");
						Intent it= new Intent(getActivity(),ApplyBackOrAddActivity.class);
						it.putExtra("BillID", billItem.BillID);
						it.putExtra("OrderID", billItem.OrderID);
						it.putExtra("Prodect", info);
						it.putExtra("MaterialType", billItem.MaterialType);
						startActivity(it);
					}
				});

			}
			
			return convertView;
		}

		private class ProductViewHolder {
			@ViewInject(id = R.id.iv_material_item)
			ImageView productImage;
			@ViewInject(id = R.id.tv_materialname_item)
			TextView nameText;
			@ViewInject(id = R.id.tv_materialtype_item)
			TextView modelText;
			@ViewInject(id = R.id.tv_materialspec_item)
			TextView standardText;
			@ViewInject(id = R.id.tv_price_item)
			TextView priceText;
			@ViewInject(id = R.id.tv_count_item)
			TextView countText;
			@ViewInject(id = R.id.tv_applyfor_item)
			TextView applyText;
		}
	}
}
