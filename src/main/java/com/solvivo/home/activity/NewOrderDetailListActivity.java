/*
 * Shows the current user's orders as a paged, pull-to-refresh list that is fetched by an AsyncTask
 * from AgentApi and parsed from XML. onResume and pull-to-refresh restart at page 1, and load-more
 * asks for the next page while fewer rows are held than the server's totalcount. Parsed rows build
 * up in mlist, which OrderAdapter reads directly. isFlash decides whether a load first hides the
 * list behind the full-screen spinner. The onPageLoad methods switch the same five views between
 * loading, content, error/retry and empty states.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solvivo.home.entity.OrderInfo;
import com.solvivo.jc.entity.SiteResult;
import com.solvivo.home.manager.SelectTimeDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 列表订单详情
 */
public class NewOrderDetailListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private LinearLayout rank_ll_orderclick;
	private RelativeLayout rank_gd_rl_constructionorder,
			rank_gd_rl_orderContainer;
	private ProgressBar rank_gd_progress;
	private XListView order_lv;
	/**
	 * Page size sent with every request; together with page it selects which slice of orders the
	 * server returns.
	 */
	private String pagesize = "20";
	/**
	 * Rows parsed from the latest response only; mlist below holds every row shown, and the
	 * adapter and onItemClick index into it.
	 */
	private List<OrderInfo> list;
	private List<OrderInfo> mlist;
	private int page = 1;
	private OrderInfo orderInfo;
	private OrderAdapter adapter;
	/**
	 * While true, the next task shows the full-screen loading state first. It is cleared after a
	 * first page with rows loads, so later refreshes keep the list visible, and the retry click
	 * sets it again.
	 */
	private boolean isFlash = true;
	/**
	 * Server totalcount text from the last parsed root element, compared with mlist's size in
	 * onLoadMore; it stays empty until a response is parsed.
	 */
	private String mCount = "";
	private SelectTimeDbManager mdbManager;
	private String type;
	/**
	 * Request key for the user's id, with OrdersModel as the messagename; initData sets both from
	 * the user type.
	 */
	private String soufunid;
	private String OrdersModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the server time of each first page that has rows.
		mdbManager = new SelectTimeDbManager(NewOrderDetailListActivity.this);
		setView(R.layout.orderlist);
		closeTitle();
		initData();
		initLintener();
		// Both lists exist before onResume starts the first task, whose onPostExecute fills mlist.
		list = new ArrayList<OrderInfo>();
		mlist = new ArrayList<OrderInfo>();
		adapter = new NewOrderDetailListActivity.OrderAdapter(this);
		order_lv.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume from page 1, so returning from a detail screen after paging
		// replaces the list rather than appending a later page again.
		page = 1;
		new NewOrderDetailAsyncTask().execute();
	}

	private void initData() {
		// A user type ending in "4" queries GzOrders keyed by gzsoufunid; any other type queries
		// DesignerOrders keyed by desiginersoufunid.
		if (mApp.getUserInfo().is4s_type.endsWith("4")) {
			soufunid = "gzsoufunid";
			OrdersModel = "GzOrders";
		} else {
			soufunid = "desiginersoufunid";
			OrdersModel = "DesignerOrders";
		}

		order_lv = (XListView) findViewById(R.id.order_lv);// 订单列表
		rank_gd_rl_constructionorder = (RelativeLayout) findViewById(R.id.rank_gd_rl_constructionorder);
		rank_gd_rl_orderContainer = (RelativeLayout) findViewById(R.id.rank_gd_rl_orderContainer);
		rank_ll_orderclick = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		rank_gd_progress = (ProgressBar) findViewById(R.id.rank_gd_progress);
	}

	public void initLintener() {
		// The retry area sends its clicks to onClick.
		rank_ll_orderclick.setOnClickListener(this);
		order_lv.setOnItemClickListener(this);
		order_lv.setXListViewListener(this);
		// Pulling down calls onRefresh and pulling up calls onLoadMore.
		order_lv.setPullRefreshEnable(true);
		order_lv.setPullLoadEnable(true);
	}

	private void setReloadView() {
		try {
			order_lv.setVisibility(View.VISIBLE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			rank_gd_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Loading state: the list is hidden and the spinner shows inside the container.
	 */
	protected void onPageLoadBefore() {
		try {
			order_lv.setVisibility(View.GONE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_progress.setVisibility(View.VISIBLE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void onPageLoadSuccess() {
		try {
			order_lv.setVisibility(View.VISIBLE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.GONE);
			rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Error state: the container shows the retry area instead of the spinner.
	 */
	protected void onPageLoadError() {
		try {
			order_lv.setVisibility(View.GONE);
			rank_gd_rl_constructionorder.setVisibility(View.GONE);
			rank_gd_rl_orderContainer.setVisibility(View.VISIBLE);
			rank_ll_orderclick.setVisibility(View.VISIBLE);
			rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Empty state: the rank_gd_rl_constructionorder view is shown and the list stays visible.
	 */
	protected void onPageLoadNull() {
		try {
			order_lv.setVisibility(View.VISIBLE);
			rank_gd_rl_constructionorder.setVisibility(View.VISIBLE);
			rank_gd_rl_orderContainer.setVisibility(View.GONE);
			rank_ll_orderclick.setVisibility(View.GONE);
			rank_gd_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表第0项为下拉刷新头
		if (position >= 1) {
			Intent intent = new Intent(NewOrderDetailListActivity.this,
					NewOrderDetailsActivity.class);
			// Row position 3 maps to mlist index 2, because position 0 is the header.
			intent.putExtra("orderid", mlist.get(position - 1).orderid);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry keeps the current page number and sets isFlash so that the loading state shows
		// again.
		case R.id.rank_ll_orderclick:
			isFlash = true;
			new NewOrderDetailAsyncTask().execute();
			break;

		}
	}

	class OrderAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public OrderAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Counts come straight from the activity's mlist, so each change to it must be
			// followed by notifyDataSetChanged.
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {

			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder h;

			if (convertView == null) {
				h = new ViewHolder();
				convertView = inflater.inflate(R.layout.orderlist_item, null);
				h.ownername = (TextView) convertView
						.findViewById(R.id.p_ownername);// 业主名称
				h.estatename = (TextView) convertView
						.findViewById(R.id.p_estatename);// 小区名称
				h.stagemoney = (TextView) convertView
						.findViewById(R.id.p_stagemoney);// 装修费用
				h.stagestate = (TextView) convertView
						.findViewById(R.id.p_stagestate);// 设计状态
				h.createtime = (TextView) convertView
						.findViewById(R.id.p_createtime);// 创建时间
				h.OrderDetailmoney = (TextView) convertView
						.findViewById(R.id.OrderDetailmoney);// 费用标题
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			// 判断装修费用与设计费用
			if ("5".equals(type)) {
				h.OrderDetailmoney.setText("装修费用：");
			} else {
				h.OrderDetailmoney.setText("设计费用：");
			}

			String ownername = mlist.get(position).ownername;
			if (ownername != null && !ownername.equals("")
					&& !ownername.equals("0")) {
				// The owner name goes to StringUtils.getStarStr with 1 and length-1, for example 1
				// and 2 for a three-character name; a "0" name shows blank.
				h.ownername.setText(StringUtils.getStarStr(ownername, 1,
						ownername.length() - 1));
			} else {
				h.ownername.setText("");
			}

			if (mlist.get(position).estatename != null
					&& !mlist.get(position).estatename.equals("")
					&& !mlist.get(position).estatename.equals("0")) {
				h.estatename.setText(mlist.get(position).estatename);
			} else {
				h.estatename.setText("");
			}

			String stagemoney = mlist.get(position).stagemoney;
			// A missing, empty or non-numeric stagemoney counts as 0.
			double doubleStagemoney = 0;
			try {
				doubleStagemoney = Double.parseDouble(stagemoney);
			} catch (Exception e) {
			}

			// For example "1200.5" is formatted by formatNumberTow and gets 元 appended, while a
			// zero amount leaves the field blank.
			if (doubleStagemoney != 0) {
				h.stagemoney.setText(StringUtils
						.formatNumberTow(doubleStagemoney) + "元");
			} else {
				h.stagemoney.setText("");

			}

			if (mlist.get(position).stagestate != null
					&& !mlist.get(position).stagestate.equals("")
					&& !mlist.get(position).stagestate.equals("0")) {
				h.stagestate.setText(mlist.get(position).stagestate);
			} else {
				h.stagestate.setText("");
			}

			if (mlist.get(position).createtime != null
					&& !mlist.get(position).createtime.equals("")
					&& !mlist.get(position).createtime.equals("0")) {
				h.createtime.setText(mlist.get(position).createtime);
			} else {
				h.createtime.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			TextView ownername, estatename, stagemoney, stagestate, createtime, OrderDetailmoney;
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		new NewOrderDetailAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
		// For example, a total of 45 with 40 rows held (two pages of 20) moves to page 3. Once all
		// 45 are held, nothing more is fetched.
		int count = Integer.parseInt(mCount);
		if (mlist.size() < count) {
			page++;
			new NewOrderDetailAsyncTask().execute();
		}
	}

	/**
	 * Ends both pull animations; onPostExecute calls it after each parsed response.
	 */
	private void onLoad() {
		order_lv.stopRefresh();
		order_lv.stopLoadMore();
	}

	class NewOrderDetailAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFlash) {
				onPageLoadBefore();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Request parameters: the message name, the paging values and the user's id under the
			// key chosen in initData.
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("messagename", OrdersModel);
			maps.put("pagesize", pagesize);
			maps.put("page", "" + page);
			maps.put(soufunid, mApp.getUserInfo().soufunid);
			String result = null;
			try {
				// A failed call leaves result null, which onPostExecute treats as a network error.
				result = AgentApi.getString(maps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A missing or empty response counts as a network error; parse failures below also
			// show the retry view.
			if (!StringUtils.isNullOrEmpty(result)) {// 联网成功数据是否为null
				SiteResult mResult = null;
				try {
					try {
						// If the root element fails to parse, the previous mCount is kept and
						// mResult stays null, so no server time is stored.
						mResult = XmlParserManager.getBeanList(result, "root",
								SiteResult.class).get(0);
						mCount = mResult.totalcount;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Order elements are parsed separately from the root, so rows can still load
					// when the root element fails to parse.
					list = XmlParserManager.getBeanList(result, "order",
							OrderInfo.class);
					if (page == 1) {
						// A first page whose totalcount is zero keeps the previous rows; only the
						// empty view below is shown.
						if (Integer.parseInt(mCount) > 0) {
							// A first page replaces what is shown, so a refresh after paging does
							// not duplicate rows.
							mlist.clear();
							mlist.addAll(list);
							if (mResult != null) {
								mdbManager.updateTime(mResult.servertime);
							}
							adapter.notifyDataSetChanged();
							// After this the next refresh or load-more runs without hiding the
							// list.
							isFlash =false ;
							onPageLoadSuccess();
						}
					} else {
						// Later pages are appended in the order they arrive, which keeps mlist
						// indexes lined up with the row positions in onItemClick.
						mlist.addAll(list);
						adapter.notifyDataSetChanged();
					}
					onLoad();

					// 根据长度判断页面显示内容
					if (StringUtils.isNullOrEmpty(mCount)
							|| mCount.equals("0")) {
						onPageLoadNull();
					}
				} catch (Exception e) {
					// Any parse failure here, such as a non-numeric totalcount reaching parseInt,
					// stops both pull animations and shows the retry view.
					e.printStackTrace();
					onLoad();
					onPageLoadError();
				}
			} else {
				onPageLoadError();
			}
		}
	}
}
