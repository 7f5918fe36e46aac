/*
 * Shows the signed-in agent's potential customers as a paged list, with pull-to-refresh,
 * load-more, a filter screen, a filter reset and an add button. Every reload sets page and the
 * progress flags, then starts ObtainAsyncTask. That task sends the current filter fields to
 * AgentApi, parses the XML reply into mList and switches the loading, empty and error layers.
 * Filter values come back through onActivityResult, and the onResume that follows fetches page 1
 * with them. The static isEnd flag is shared by onLoadMore and the task, and stops a second
 * load-more while a request is running.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.entity.PotentialCustomer;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 潜在客户
 * 
 */
public class PotentialCustomerActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * List with pull-to-refresh and load-more; its callbacks come back to onRefresh and onLoadMore
	 * here.
	 */
	private XListView xlv_customer;
	// 潜在客户信息
	private MyAdapter adapter;
	/**
	 * ll_sx opens the filter screen and ll_mr clears the filters.
	 */
	private LinearLayout ll_sx, ll_mr;
	private RelativeLayout rl_pageloading, rl_tip;
	private ProgressBar pb_progress;
	private ImageView iv_tip, iv_clickReloadLayer;
	private TextView tv_tip;
	/**
	 * view_mr and view_sx are indicators, and only one is visible at a time: default order or
	 * filtered.
	 */
	private View view_mr, view_sx;
	// 筛选的参数
	private String houseStatus, houseUse, houseType, keywords, mhouseStatus,
			mhouseUse, mhouseType;

	/**
	 * Sent as pageSize on every request.
	 */
	private int pagesize = 50;
	/**
	 * True lets onLoadMore ask for the next page. Each request clears it, and it is set true again
	 * only when a page with rows arrives. It is static, so every instance of this screen shares
	 * it.
	 */
	public static boolean isEnd = true;
	/**
	 * One-based. Page 1 replaces mList and later pages are appended to it.
	 */
	private int page = 1;
	/**
	 * progress with page 1 brings up the full-page loading layer. isStart is true only for a pull
	 * refresh and stops onPreExecute from showing the small progress bar.
	 */
	private boolean progress = true, isStart = false;
	/**
	 * The same list object is handed to the adapter, so changes here are what the rows show.
	 */
	private ArrayList<PotentialCustomer> mList = new ArrayList<PotentialCustomer>();
	/**
	 * Blocks repeated taps on the add button until onResume sets it back.
	 */
	private boolean isclick = true;

	/**
	 * initView must run first because setListener and initData use the views it finds. No request
	 * starts here; the onResume that follows onCreate loads page 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.intentcustomer);
		setLeft1("返回");
		setTitle("潜在客户");
		initView();
		setListener();
		initData();
	}

	private void initData() {
		adapter = new MyAdapter(mContext, mList);
		xlv_customer.setAdapter(adapter);
	}

	private void setListener() {
		iv_clickReloadLayer.setOnClickListener(this);
		xlv_customer.setXListViewListener(this);
		xlv_customer.setPullRefreshEnable(true);
		xlv_customer.setPullLoadEnable(true);
		ll_sx.setOnClickListener(this);
		ll_mr.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isclick) {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
							+ UtilsLog.version + "-潜在客户列表",
							"点击", "添加");
					// Cleared before startActivity so a quick double tap cannot open the add
					// screen twice.
					isclick = false;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							AddPotentialCustomerActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		xlv_customer = (XListView) findViewById(R.id.xlv_customer);
		xlv_customer.setDivider(null);
		view_mr = findViewById(R.id.view_mr);
		view_sx = findViewById(R.id.view_sx);
		view_mr.setVisibility(View.VISIBLE);
		view_sx.setVisibility(View.GONE);
		ll_sx = (LinearLayout) findViewById(R.id.ll_sx);
		ll_mr = (LinearLayout) findViewById(R.id.ll_mr);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rl_pageloading = (RelativeLayout) findViewById(R.id.rl_pageloading);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);

	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// The list stays visible during a pull refresh. progress=false skips the full loading
		// layer, and isStart=true skips the small bar until doInBackground clears it.
		progress = false;
		isStart = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		// Example: after page 3 loads with rows, isEnd is true, so page becomes 4 and is appended.
		// While a request is running, isEnd is false and the call does nothing.
		if (isEnd) {
			progress = false;
			page++;
			new ObtainAsyncTask().execute();
		}
	}

	/**
	 * Ends both list indicators, whichever of refresh or load-more started the request.
	 */
	private void onLoad() {
		xlv_customer.stopRefresh();
		xlv_customer.stopLoadMore();
	}

	/**
	 * 点击重新加载
	 */
	private void onPageReload() {
		try {
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Reloads from page 1 with the full loading layer, as used after a failed first page.
	 */
	private void setReloadView() {
		progress = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/**
	 * 页面加载之前
	 */
	protected void onPageLoadBefore() {
		// Each state method sets every overlay view, so calling one fully replaces the state left
		// by the previous one.
		try {
			xlv_customer.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	/**
	 * 请求接口成功
	 * */
	protected void onPageLoadSuccess() {
		try {
			xlv_customer.setVisibility(View.VISIBLE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	/**
	 * 无数据
	 */
	protected void onPageEmpty() {
		try {
			xlv_customer.setVisibility(View.GONE);
			rl_tip.setVisibility(View.VISIBLE);
			iv_tip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("暂无潜在客户");
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);

		} catch (Exception e) {
		}

	}

	/**
	 * 请求接口失败
	 * */
	protected void onPageLoadError() {
		try {
			xlv_customer.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Shows the spinner layer, then repeats the page 1 request.
		case R.id.iv_clickReloadLayer:
			onPageReload();
			setReloadView();
			break;
		// 筛选
		case R.id.ll_sx:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"
					+ UtilsLog.version + "-潜在客户列表", "点击", "筛选");
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ScreeningActivity01.class);
			// 传递的参数
			intent.putExtra("houseState", houseStatus);
			intent.putExtra("houseUsed", houseUse);
			intent.putExtra("houseStyle", houseType);
			intent.putExtra("mhouseState", mhouseStatus);
			intent.putExtra("mhouseUsed", mhouseUse);
			intent.putExtra("mhouseStyle", mhouseType);
			intent.putExtra("edit_msg", keywords);
			intent.putExtra("type", "2");
			startActivityForResult(intent, 202);
			break;
		case R.id.ll_mr:
			// 赋空值
			houseStatus = "";
			houseUse = "";
			houseType = "";
			keywords = "";
			mhouseStatus = "";
			mhouseUse = "";
			mhouseType = "";
			view_mr.setVisibility(View.VISIBLE);
			view_sx.setVisibility(View.GONE);
			// Refetches page 1 without the full loading layer, because progress keeps its last
			// value.
			page = 1;
			new ObtainAsyncTask().execute();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 250 stores the filter and shows the filtered indicator. Code 251 stores the same
		// values and leaves the indicator as it was. Neither starts a request; the onResume that
		// follows fetches page 1 with the new values.
		if (resultCode == 250) {
			houseStatus = data.getStringExtra("houseState");
			houseUse = data.getStringExtra("houseUsed");
			houseType = data.getStringExtra("houseStyle");
			UtilsLog.e("打印", "250" + houseStatus + houseUse + houseType);
			mhouseStatus = data.getStringExtra("ihouseState");
			mhouseUse = data.getStringExtra("ihouseUsed");
			mhouseType = data.getStringExtra("ihouseStyle");
			keywords = data.getStringExtra("edit_msg");
			view_mr.setVisibility(View.GONE);
			view_sx.setVisibility(View.VISIBLE);
		} else if (resultCode == 251) {
			houseStatus = data.getStringExtra("houseState");
			houseUse = data.getStringExtra("houseUsed");
			houseType = data.getStringExtra("houseStyle");
			UtilsLog.e("打印", "251" + houseStatus + houseUse + houseType);
			mhouseStatus = data.getStringExtra("ihouseState");
			mhouseUse = data.getStringExtra("ihouseUsed");
			mhouseType = data.getStringExtra("ihouseStyle");
			keywords = data.getStringExtra("edit_msg");
		}

	}

	/**
	 * 执行请求操作
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isclick = true;
		// 更新筛选后是否将更新该列表
		if (AgentApp.IS_FROM == 1) {
			view_mr.setVisibility(View.VISIBLE);
			view_sx.setVisibility(View.GONE);
			houseStatus = "";
			houseUse = "";
			houseType = "";
			keywords = "";
			mhouseStatus = "";
			mhouseUse = "";
			mhouseType = "";
		}
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/**
	 * 放置数据
	 */
	class MyAdapter extends BaseListAdapter<PotentialCustomer> {
		public MyAdapter(Context context, List<PotentialCustomer> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// Reuses the holder stored in the recycled row's tag, so findViewById runs only when a
			// row is first inflated.
			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.intentcustomer_item,
						null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.tv_room = (TextView) convertView
						.findViewById(R.id.tv_room);
				holder.ll_item = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final PotentialCustomer detail = mValues.get(position);
			// A null entry returns the row without binding it.
			if (detail != null) {
				holder.tv_name.setText(detail.ownername);
				holder.tv_room.setText(detail.title);
				// The state label is hidden for every row.
				holder.tv_state.setVisibility(View.GONE);
				holder.ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								PotentitalClientDetailActivity.class);
						// The detail screen receives the id, name and mobile of the tapped
						// customer.
						intent.putExtra("customerid", detail.id);
						intent.putExtra("ownername", detail.ownername);
						intent.putExtra("ownerphone", detail.mobile);
						startActivity(intent);
					}
				});
				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The phone icon dials the customer's mobile number.
						IntentUtils.dialPhone(PotentialCustomerActivity.this,
								detail.mobile);
					}
				});
			}
			return convertView;
		}

		public class viewHolder {
			TextView tv_name, tv_state, tv_room;
			ImageView iv;
			LinearLayout ll_item;
		}
	}

	/**
	 * 请求接口获取对应的数据
	 */
	public class ObtainAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full loading layer appears only for a first page started by setReloadView, which
			// sets progress to true.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			if (!isStart) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// These run on the background thread. isEnd=false blocks load-more until onPostExecute
			// decides whether more pages exist.
			isEnd = false;
			isStart = false;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "PotentialCustomerList");
			// The filter fields are null until a filter result, a reset, or onResume with IS_FROM
			// set gives them a value.
			map.put("gjsoufunID", mApp.getUserInfo().soufunid);
			map.put("houseStatus", houseStatus);
			map.put("houseUse", houseUse);
			map.put("HouseType", houseType);
			map.put("keywords", keywords);
			map.put("page", page + "");
			map.put("pageSize", pagesize + "");
			UtilsLog.e("打印", houseStatus + houseUse + houseType);
			// Stays null if the call throws, which sends onPostExecute down its error branch.
			String json = null;
			try {
				json = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pb_progress.setVisibility(View.GONE);
			// The list is shown before parsing, and onPageEmpty or onPageLoadError may replace
			// that state afterwards.
			onPageLoadSuccess();
			if (result != null) {
				try {
					PotentialCustomer mResult = XmlParserManager.getBean(
							result, PotentialCustomer.class);
					// The count is read from the reply as a bean, and the rows come from the user
					// elements. If count is missing, onLoad is skipped. A non-numeric count throws
					// and is caught below.
					String mCount = mResult.count;
					ArrayList<PotentialCustomer> list = XmlParserManager
							.getBeanList(result, "user",
									PotentialCustomer.class);
					// 绑定信息操作
					if (mCount != null) {
						if (list != null) {
							// Example: page 2 returns 50 rows with count 120, so mList grows from
							// 50 to 100 and isEnd becomes true. If count is 0 but a list is
							// present, isEnd stays false and load-more stops.
							if (Integer.parseInt(mCount) > 0) {
								if (page == 1) {
									mList.clear();
									mList.addAll(list);
								} else if (page > 1) {
									mList.addAll(list);
								}
								adapter.update(mList);
								isEnd = true;
							} else {
								isEnd = false;
							}
						} else if (page == 1 && Integer.parseInt(mCount) == 0) {
							onPageEmpty();
							mList.clear();
						} else if (page > 1) {
							Utils.toast(PotentialCustomerActivity.this, "已加载完", Toast.LENGTH_SHORT);
						}
						onLoad();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed request for page 1 empties the list and shows the error layer. A failed
				// load-more keeps the rows already loaded.
				if (page == 1) {
					mList.clear();
					onPageLoadError();
				}
				// Stops the list indicators on failure too, so a spinner is not left running.
				onLoad();
			}
			// 更新
			adapter.update(mList);
		}

	}
}
