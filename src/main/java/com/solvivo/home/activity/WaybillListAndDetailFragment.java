/*
 * Shows a waybill's order number, waybill number, supplier and product rows, in one of two modes
 * chosen by the type of the hosting activity. Under WaybillDetailActivity it shows the bill's
 * state, its order time and the first product, with a link that expands the list to all products
 * and resizes it to fit. Under WaybillListActivity it lists every product, each row with an apply
 * link. Both hosts hand over the bill through getBillItem, which initViews calls once the view is
 * inflated. The supplier row opens the dialler with the supplier's phone.
 */
package com.solvivo.home.activity;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.R;
import com.solvivo.jc.entity.BillInfoList.BillItem;
import com.solvivo.jc.entity.ProductInfo;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/*    
 * @name 运单详情页子fragment，也在运单列表页中用。
 * 
 */
public class WaybillListAndDetailFragment extends Fragment implements OnClickListener {
	@ViewInject(id = R.id.xlv_aftersale_orders)
	private ListView orderListView;
	@ViewInject(id = R.id.tv_oderid)
	private TextView orderIdText;
	@ViewInject(id = R.id.tv_waybill_id)
	private TextView waybillIdText;
	@ViewInject(id = R.id.tv_waybill_state)
	private TextView stateText;
	@ViewInject(id = R.id.tv_ordertime)
	private TextView orderTimeText;
	@ViewInject(id = R.id.tv_providername)
	private TextView providerNameText;
	@ViewInject(id = R.id.tv_contact_provider)
	private RelativeLayout contactProviderLayout;
	@ViewInject(id = R.id.tv_viewall)
	private TextView viewAllText;
	private int pageMode;// 1=运单详情页模式,2=运单列表页模式
	ProductAdapter adapter;
	AfinalHttpApi apiClient;
	BillItem billItem;
	/**
	 * The list the adapter reads. In detail mode it holds only the first product until view-all
	 * swaps in the full list.
	 */
	ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiClient = AfinalHttpApi.getInstance();
		// The adapter is built before any view exists; initViews fills products and notifies it
		// later.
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

	/**
	 * Gives the list a fixed height equal to all its rows, so every row shows without the list
	 * scrolling by itself. Each row is built through the adapter and measured with spec 0, which
	 * is MeasureSpec.UNSPECIFIED. Divider gaps between rows are then added: three rows of 100 px
	 * with a 2 px divider give 300 + 2 × 2 = 304 px.
	 */
	public void adjustListViewHeight(ListView listView) {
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
		FinalActivity.initInjectedView(this, view);
		contactProviderLayout.setOnClickListener(this);
		viewAllText.setOnClickListener(this);
		orderListView.setAdapter(adapter);
		// Image loading pauses while the list is dragged but keeps going during a fling. These are
		// the two flags of PauseOnScrollListener.
		orderListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, false));
		Activity aty = getActivity();
		// The host's class picks the mode. Any other host leaves billItem null and pageMode 0.
		if (aty instanceof WaybillDetailActivity) {
			billItem = ((WaybillDetailActivity) aty).getBillItem();
			
			stateText.setVisibility(View.VISIBLE);
			orderTimeText.setVisibility(View.VISIBLE);
			if (billItem != null) {
				if(billItem.isReturn){
					stateText.setText(billItem.ReturnStatusName);
				}else{
					stateText.setText(billItem.BillStatusName);
				}
				orderTimeText.setText("下单时间：" + billItem.CreateTime);
				viewAllText.setVisibility(View.INVISIBLE);
				// The view-all link shows only with two or more products and carries the count, so
				// three products give "查看全部（3）". With one product the link stays INVISIBLE, which
				// keeps its space.
				if (billItem.ProductInfoList.size() > 1) {
					viewAllText.setVisibility(View.VISIBLE);
					viewAllText.setText("查看全部（"
							+ billItem.ProductInfoList.size() + "）");
				}
				// Detail mode expects at least one entry in ProductInfoList, since the first one
				// is shown.
				products.add(billItem.ProductInfoList.get(0));
				adapter.notifyDataSetChanged();
			}
			pageMode = 1;
		} else if (aty instanceof WaybillListActivity) {
			billItem = ((WaybillListActivity) aty).getBillItem();
			// In list mode billItem and its product list are used without a null check, so the
			// host must pass a BillItem.
			products.addAll(billItem.ProductInfoList);
			stateText.setVisibility(View.GONE);
			orderTimeText.setVisibility(View.GONE);
			viewAllText.setVisibility(View.GONE);
			pageMode = 2;
		}
		if (billItem != null) {
			orderIdText.setText("订单编号：" + billItem.OrderID);
			waybillIdText.setText("运单编号：" + billItem.BillID);
			providerNameText.setText(billItem.SupplierName);
		}
		adapter.notifyDataSetChanged();
	}

	public void onViewAllClick(View view) {
		viewAllText.setVisibility(View.INVISIBLE);
		// The list is cleared and refilled rather than appended to, so the first product is not
		// shown twice. The height is recomputed only after the list holds every product.
		products.clear();
		products.addAll(billItem.ProductInfoList);
		adapter.notifyDataSetChanged();
		adjustListViewHeight(orderListView);// 设置高度
	}

	public void onContactProviderClick(View view) {
		if (!StringUtils.isNullOrEmpty(billItem.SupplierPhone)) {
			// ACTION_DIAL opens the dialler with the number filled in but places no call itself.
			Uri uri = Uri.parse("tel:" + billItem.SupplierPhone);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			ToastUtils.showToast(getActivity(), "该供应商无联系电话");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_viewall:
			onViewAllClick(v);
			break;
		case R.id.tv_contact_provider:
			onContactProviderClick(v);
			break;
		default:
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
			ProductViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ProductViewHolder();
				convertView = inflater.inflate(R.layout.list_waybill_item, null);
				FinalActivity.initInjectedView(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProductViewHolder) convertView.getTag();
			}
			final ProductInfo info = products.get(position);
			if (info != null) {
				ImageLoader.getInstance().displayImage(
						StringUtils.getResizedImageUrl(info.PicUrl, 90, 90, true),
						viewHolder.materialImage);
				viewHolder.materialNameText.setText("【" + info.BrandName + "】"
						+ info.ProductName);
				
				viewHolder.materialTypeText.setText("型号：" + info.Model);
				viewHolder.materialSpecText.setText("规格：" + info.Standard);
				viewHolder.priceText.setText("单价：￥"
						+ StringUtils.formatPrice(info.Price));
				viewHolder.countText.setText("数量：" + info.Count);
			}
			// 非退补货运单：隐藏规格行，型号行改为显示规格
			if(billItem.MaterialType!=null){
			if(billItem.MaterialType.equals("0")){
				viewHolder.materialSpecText.setVisibility(View.VISIBLE);
				}else{
					viewHolder.materialSpecText.setVisibility(View.INVISIBLE);
					viewHolder.materialTypeText.setText("规格：" + info.Standard);
				}
			}
			// 判断页面模式
			if (1 == pageMode) {//运单详情页模式
				// The apply link is hidden in detail mode and shown in list mode.
				viewHolder.applyText.setVisibility(View.GONE);
			} else if (2 == pageMode) {// 运单列表页模式
				viewHolder.applyText.setVisibility(View.VISIBLE);
				// A new listener on each bind captures this row's info, so a recycled view starts
				// the apply screen for the product it now shows. The screen gets the bill ID, the
				// order ID, the product under "Prodect" and MaterialType.
				viewHolder.applyText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilsLog.i("waybilllistacitvity","进入");
						Intent intent = new Intent(getActivity(),
								ApplyBackOrAddActivity.class);
						intent.putExtra("BillID", billItem.BillID);
						intent.putExtra("OrderID", billItem.OrderID);
						intent.putExtra("Prodect", info);
						intent.putExtra("MaterialType",billItem.MaterialType);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		private class ProductViewHolder {
			@ViewInject(id = R.id.iv_material_item)
			ImageView materialImage;
			@ViewInject(id = R.id.tv_materialname_item)
			TextView materialNameText;
			@ViewInject(id = R.id.tv_materialtype_item)
			TextView materialTypeText;
			@ViewInject(id = R.id.tv_materialspec_item)
			TextView materialSpecText;
			@ViewInject(id = R.id.tv_price_item)
			TextView priceText;
			@ViewInject(id = R.id.tv_count_item)
			TextView countText;
			@ViewInject(id = R.id.tv_applyfor_item)
			TextView applyText;
		}
	}
}
