/*
 * Shows the current user's construction orders (type "1") as a paged, pull-to-refresh list, and
 * opens an order's detail screen when a row is tapped. orderloadTask fetches page `page` of
 * `pagesize` rows, clearing the list first when page is 1, and appends the rows to a list that the
 * adapter shares. It then compares the server's total count with the number of rows loaded to set
 * the static isEnd flag, and that flag gates onLoadMore. Four view-state methods switch between
 * the list, an empty panel, a progress bar and a tap-to-reload area, and the progress flag decides
 * whether a load hides the list first. Returning to the screen reloads from page 1.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.Order;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 施工订单列表
 */
public class ConstructionOrderActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/** 是否还有下一页 */
	public static boolean isEnd = false;

	/** 订单 */
	private XListView xlv;
	/**
	 * rl_constructionorder is the empty-result panel; rl_orderContainer is visible whenever the
	 * progress bar or the reload area is shown and hidden after a successful load.
	 */
	private RelativeLayout rl_constructionorder, rl_orderContainer;
	private TextView tv_constructionorder;
	private LinearLayout ll_orderclick;
	private ProgressBar order_progress;
	/**
	 * page is 1-based; Count holds the total parsed from the server's count field, not the number
	 * of rows loaded.
	 */
	private int page = 1, pagesize = 10, Count = 0;
	/**
	 * The adapter is given this same list object, so rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private List<Order> list = new ArrayList<Order>();
	private OrderAdapter adapter;
	/** 是否显示进度框 */
	private boolean progress = true;

	// *******************************************************************************************
	// 生命周期
	// *******************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constructionorder);
		intView();
		adapter = new OrderAdapter(list);
		xlv.setAdapter(adapter);
		initData();
		intLisenter();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME+"-"+UtilsLog.version+"-施工订单");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing here and going through onPageReload brings the full-screen progress state back
		// before page 1 is fetched again.
		list.clear();
		onPageReload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// *******************************************************************************************
	// 初始化函数
	// *******************************************************************************************
	private void intView() {
		xlv = (XListView) findViewById(R.id.cons_pulv);
		rl_constructionorder = (RelativeLayout) findViewById(R.id.rl_constructionorder);
		tv_constructionorder = (TextView) findViewById(R.id.tv_constructionorder);
		rl_orderContainer = (RelativeLayout) findViewById(R.id.rl_orderContainer);
		ll_orderclick = (LinearLayout) findViewById(R.id.ll_orderclick);
		order_progress = (ProgressBar) findViewById(R.id.order_progress);
	}

	private void initData() {
		new orderloadTask().execute();
	}

	private void intLisenter() {
		xlv.setXListViewListener(this);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		ll_orderclick.setOnClickListener(this);
		xlv.setOnItemClickListener(this);
	}

	// *******************************************************************************************
	// 加载数据-刷新、加载更多
	// *******************************************************************************************
	@Override
	public void onRefresh() {
		// Pull-to-refresh resets only the page; progress is left as it is, so after one successful
		// load a refresh keeps the list visible instead of the loading screen.
		page = 1;
		new orderloadTask().execute();
	}

	@Override
	public void onLoadMore() {
		// isEnd is true when the server's count exceeds the rows loaded. For example, with a count
		// of 23 and 10 rows it loads page 2, with 20 rows page 3, and at 23 rows it shows
		// "暂无更多数据".
		if (isEnd) {
			// Turning progress off keeps the list on screen while the next page loads.
			progress = false;
			page++;
			new orderloadTask().execute();
		} else {
			Utils.toast(ConstructionOrderActivity.this, "暂无更多数据");
		}
	}

	/** 重新加载 */
	protected void onPageReload() {
		progress = true;
		page = 1;
		new orderloadTask().execute();
	}

	// *******************************************************************************************
	// 页面显示函数
	// *******************************************************************************************
	private void setReloadView() {
		// Unlike onPageLoadBefore, this keeps the list visible behind the progress bar; exceptions
		// from all four view-state methods are ignored.
		try {
			xlv.setVisibility(View.VISIBLE);
			rl_constructionorder.setVisibility(View.GONE);
			ll_orderclick.setVisibility(View.GONE);
			rl_orderContainer.setVisibility(View.VISIBLE);
			order_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void onPageLoadBefore() {
		try {
			xlv.setVisibility(View.GONE);
			rl_constructionorder.setVisibility(View.GONE);
			ll_orderclick.setVisibility(View.GONE);
			order_progress.setVisibility(View.VISIBLE);
			rl_orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void onPageLoadSuccess() {
		try {
			xlv.setVisibility(View.VISIBLE);
			rl_constructionorder.setVisibility(View.GONE);
			ll_orderclick.setVisibility(View.GONE);
			rl_orderContainer.setVisibility(View.GONE);
			order_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	protected void onPageLoadError() {
		try {
			xlv.setVisibility(View.GONE);
			rl_constructionorder.setVisibility(View.GONE);
			rl_orderContainer.setVisibility(View.VISIBLE);
			ll_orderclick.setVisibility(View.VISIBLE);
			order_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 刷新停止 */
	private void onLoad() {
		// Called only from the non-empty success path of orderloadTask, and ends both the
		// pull-refresh and load-more indicators.
		xlv.stopRefresh();
		xlv.stopLoadMore();
	}

	// *******************************************************************************************
	// 监听回调
	// *******************************************************************************************
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted by one to index the list, so position 1 opens the first order.
		String orderid = list.get(position - 1).orderid;
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		intent.putExtra("orderid", orderid);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_orderclick:
			// Shows the progress bar, then reloads page 1 with progress on.
			setReloadView();
			onPageReload();
			break;
		}
	}

	// *******************************************************************************************
	// 异步加载请求网络
	// *******************************************************************************************
	/** 异步加载数据 */
	class orderloadTask extends AsyncTask<String, Void, QueryResult<Order>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When progress is off (load-more or refresh after a success), the current views stay
			// as they are during the request.
			if (progress) {
				onPageLoadBefore();
			}
			// Page 1 replaces the old rows instead of appending to them, and the adapter is told
			// at once so the list never holds stale rows.
			if (page == 1) {
				list.clear();
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		protected QueryResult<Order> doInBackground(String... params) {
			// isEnd is cleared before the request, so it stays false when the request fails and
			// load-more then reports no more data.
			isEnd = false;
			QueryResult<Order> queryResult = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "OrderList");
				map.put("gzsoufunid", mApp.getUserInfo().soufunid);
				map.put("page", String.valueOf(page));
				map.put("pagesize", String.valueOf(pagesize));
				map.put("gzmobile", mApp.getUserInfo().soufunmobile);
				map.put("type", "1");// 施工订单
				// Rows are read from "order" elements of the XML reply; any exception leaves
				// queryResult null.
				queryResult = AgentApi.getQueryResultByPullXml(map, "order",
						Order.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<Order> result) {
			super.onPostExecute(result);
			if (result != null) {
				// An empty errormsg means success; any other message shows the reload area.
				if (result.errormsg.equals("")) {
					Count = Integer.parseInt(result.count);
					if (Count > 0) {
						list.addAll(result.getList());
						adapter.notifyDataSetChanged();
						onPageLoadSuccess();
						onLoad();
						// Decided after appending, so the comparison uses the new total of loaded
						// rows.
						if (Count > list.size()) {
							isEnd = true;
						} else {
							isEnd = false;
						}
						progress = false;
					} else {
						// With a count of zero the empty panel replaces the list and shows
						// "暂时无施工订单".
						isEnd = false;
						try {
							xlv.setVisibility(View.GONE);
							rl_constructionorder.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						tv_constructionorder.setText("暂时无施工订单");
					}
				} else {
					onPageLoadError();
				}
			} else if (result == null) {
				onPageLoadError();
			}
		}

	}

	// *******************************************************************************************
	// ListViews I: Adapters 填充视图
	// *******************************************************************************************
	class OrderAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Order> mList;

		/**
		 * The adapter keeps the activity's list by reference, so changes made in orderloadTask
		 * appear after notifyDataSetChanged.
		 */
		public OrderAdapter(List<Order> list) {
			mList = list;
			inflater = LayoutInflater.from(ConstructionOrderActivity.this);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Order order = mList.get(position);
			// A new row view is inflated only when there is none to reuse; its child views are
			// found once and kept in a ViewHolder through setTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.constructionorder_num01,
						null);
				holder.orderdianation = (TextView) convertView
						.findViewById(R.id.tv_orderdianation);
				holder.orderstate = (TextView) convertView
						.findViewById(R.id.tv_orderstate);
				holder.ordername = (TextView) convertView
						.findViewById(R.id.tv_ordername);
				holder.orderpay = (TextView) convertView
						.findViewById(R.id.tv_orderpay);
				holder.orderpaywait = (TextView) convertView
						.findViewById(R.id.tv_orderpaywait);
				holder.llorderpaywait = (LinearLayout) convertView
						.findViewById(R.id.ll_orderpaywait);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.orderdianation.setText(order.estatename);
			holder.orderstate.setText(order.orderstatename);
			// TextUtils.isEmpty is true for null or "", so the yzrealname name is shown when
			// present and gzrealname otherwise.
			if (TextUtils.isEmpty(order.yzrealname)) {
				holder.ordername.setText(order.gzrealname);
			} else {
				holder.ordername.setText(order.yzrealname);
			}
			holder.orderpay.setText(order.shigongmoney + " 元");
			// States "3" and "-1" are shown in gray, every other state in red; the color is set in
			// both branches because row views are reused.
			if (order.orderstate.equals("3") || order.orderstate.equals("-1")) {
				// 状态3和-1为灰色
				holder.orderstate.setTextColor(getResources().getColor(R.color.gray));
			} else {
				holder.orderstate.setTextColor(getResources().getColor(R.color.red));
			}
			
			// Only state "0" shows the amount still to pay; the row is hidden otherwise so a
			// reused view does not keep an older order's amount.
			if (order.orderstate.equals("0")) {
				holder.llorderpaywait.setVisibility(View.VISIBLE);
				holder.orderpaywait.setText(order.paymoney + " 元");// 待付金额
			} else {
				holder.llorderpaywait.setVisibility(View.GONE);
			}

			int color = Color.WHITE;

			// The background is set on every bind, so each reused row is drawn white.
			convertView.setBackgroundColor(color);
			return convertView;
		}

		class ViewHolder {
			TextView orderdianation, orderstate, ordername, orderpaywait,
					orderpay;
			LinearLayout llorderpaywait;
		}
	}

}
