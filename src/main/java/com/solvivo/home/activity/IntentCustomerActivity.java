/*
 * Shows the signed-in user's customer list in a paged, pull-to-refresh XListView. Each page is
 * fetched from AgentApi on a background ObtainAsyncTask and parsed from XML into CustomerManage
 * rows. Refresh, the reload button, the reset tab and every onResume fetch page 1; load-more
 * increments page and appends to the list. Filter values go to ScreeningActivity01 and come back
 * through onActivityResult, where they are stored for the next request. Four visibility helpers
 * switch between the list, the empty tip, the loading layer and the reload button.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.home.entity.CustomerManage;
import com.solvivo.home.entity.CustomerResult;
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
 * Serves as the list's refresh/load-more listener and as MainActivity's right-button callback;
 * click dispatch for the reload image and the two tabs goes through onClick.
 */
public class IntentCustomerActivity extends BaseActivity implements XListView.IXListViewListener,MainActivity.OnClickRightBtnListener {
	private XListView xlv_customer;
	private View view_mr, view_sx;
	private LinearLayout ll_sx, ll_mr;
	/**
	 * Sent as pageSize with every request; page is 1-based and selects which block of pagesize
	 * rows the server returns.
	 */
	private int pagesize = 50;
	private int page = 1;
	private RelativeLayout rl_pageloading;
	private ImageView iv_clickReloadLayer;
	private ProgressBar pb_progress;
	private MyAdapter adapter;
	private RelativeLayout rl_tip;
	private TextView tv_tip;
	private ImageView iv_tip;
	/**
	 * When true, a page-1 request hides the list behind the full loading layer; pull refresh and
	 * load-more set it false so the current rows stay visible.
	 */
	private boolean progress = true;
	/**
	 * Set only by onRefresh so onPreExecute skips the small progress bar during a pull refresh;
	 * doInBackground clears it again.
	 */
	private boolean isStart = false;
	/**
	 * Gates onLoadMore: cleared when a request starts and set true only after a page with orders
	 * and a positive count is merged.
	 */
	public static boolean isEnd = true;
	/**
	 * Query values sent to the server; they start null, and HashMap keeps null values in the
	 * request map.
	 */
	private String houseStatus, houseUse, houseType, keywords, genjinstate;
	private ArrayList<CustomerManage> mList = new ArrayList<CustomerManage>();
	/**
	 * Screening selections that come back under the "i"-prefixed extras and are handed back to
	 * ScreeningActivity01; they are never sent to the server.
	 */
	private String mhouseStatus, mhouseUse, mhouseType, mgenjinstate ;
	public static int IS_FROM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.intentcustomer);
		closeTitle();
		initView();
		setListener();
		initData();
		
	}
	private void initData() {
		// The adapter wraps mList itself, so later clear/addAll calls on mList change what the
		// list shows.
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
	}

	private void initView() {
		xlv_customer = (XListView) findViewById(R.id.xlv_customer);
		xlv_customer.setDivider(null);
		view_mr = findViewById(R.id.view_mr);
		view_sx = findViewById(R.id.view_sx);
		ll_sx = (LinearLayout) findViewById(R.id.ll_sx);
		ll_mr = (LinearLayout) findViewById(R.id.ll_mr);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		rl_pageloading = (RelativeLayout) findViewById(R.id.rl_pageloading);
		iv_clickReloadLayer = (ImageView) findViewById(R.id.iv_clickReloadLayer);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
	}

	@Override
	public void onRefresh() {
		progress = false;
		isStart = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is in flight or after a reply left isEnd false; the page number
		// is advanced before the request is made.
		if (isEnd) {
			progress = false;
			page = page + 1;
			new ObtainAsyncTask().execute();
		}
	}

	public class ObtainAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The full loading layer appears only for a page-1 request with progress true, e.g.
			// first launch or the reload button; a pull refresh sets progress false and skips it.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			if (!isStart) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			isEnd = false;
			isStart = false;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "gjuser2");
			map.put("GjSolvivoId", mApp.getUserInfo().soufunid);
			map.put("houseStatus", houseStatus);
			map.put("houseUse", houseUse);
			map.put("HouseType", houseType);
			map.put("genjinstate", genjinstate);
			map.put("keywords", keywords);
			map.put("page", page + "");
			map.put("type", "0");
			map.put("pageSize", pagesize + "");

			// Stays null when the call throws, and onPostExecute treats null as a failed load.
			String string = null;

			try {
				string = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb_progress.setVisibility(View.GONE);
			// The list is shown first; the empty and error branches below override this state when
			// they apply.
			onPageLoadSuccess();
			if (null != result) {
				try {
					CustomerResult mResult = XmlParserManager.getBean( result, CustomerResult.class);
					String  mCount = mResult.count;
					ArrayList<CustomerManage> list = XmlParserManager.getBeanList( result, "order", CustomerManage.class);
					// A reply without a count leaves mList unchanged, and onLoad is not called.
					if (null != mCount) {
						if (null == list) {
							// Example: page 1 with count "0" and no orders shows the empty tip;
							// page 3 with no orders only shows a toast.
							if (page == 1 && Integer.parseInt(mCount) == 0) {
								onPageEmpty();
								mList.clear();
							} else if (page > 1) {
								ToastUtils.showToast(IntentCustomerActivity.this, "已加载完",Toast.LENGTH_SHORT);
							}
						} else {
							// Page 1 replaces the rows and later pages append, e.g. a 50-row page
							// 2 after a 50-row page 1 gives 100 rows; isEnd true re-enables
							// load-more.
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
						}
						onLoad();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On a failed page-1 load the reload layer replaces the list only for a full load
				// or an empty list; a failed pull refresh keeps the rows already shown.
				if (page == 1 && (progress || mList.isEmpty())) {
					mList.clear();
					onPageLoadError();
				}
				onLoad();
			}
			// Runs on every path, so the adapter always reflects mList after a reply.
			adapter.update(mList);
		}
	}

	/**
	 * Ends both the refresh header and the load-more footer animation.
	 */
	private void onLoad() {
		xlv_customer.stopRefresh();
		xlv_customer.stopLoadMore();
	}

	/**
	 * Hides the reload button and shows the loading layer before setReloadView refetches.
	 */
	private void onPageReload() {
		try {
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void setReloadView() {
		// Forces progress so the page-1 fetch shows the full loading layer.
		progress = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/**
	 * Loading state: list and tip hidden, loading layer and spinner shown.
	 */
	protected void onPageLoadBefore() {
		try {
			xlv_customer.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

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
	 * Empty state: only the tip icon and its text are visible.
	 */
	protected void onPageEmpty() {
		try {
			xlv_customer.setVisibility(View.GONE);
			rl_tip.setVisibility(View.VISIBLE);
			iv_tip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("暂无意向客户");
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Error state: the loading layer stays up with the reload button and without the spinner.
	 */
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
	/**
	 * 防止重复进入添加页面，onResume 时重置
	 */
	private boolean isclick = true;
	@Override
	public void handlerRightBtn() {
		if (isclick) {
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"+ UtilsLog.version+"-意向客户列表","点击", "添加");
		isclick = false;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NoQRcodeAddClientActivity.class);
		startActivity(intent);
		}
	}

	@Override
	public void handlerRightBtn2() {

	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views before this switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_clickReloadLayer:
			onPageReload();
			setReloadView();
			break;
		case R.id.ll_sx:
			// Passes both the query values and the m-prefixed selections, with keywords as
			// edit_msg; the result arrives in onActivityResult under request code 201.
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-"+ UtilsLog.version+"-意向客户列表","点击", "筛选");
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), ScreeningActivity01.class);
			intent1.putExtra("houseState", houseStatus);
			intent1.putExtra("houseUsed", houseUse);
			intent1.putExtra("houseStyle", houseType);
			intent1.putExtra("genjin", genjinstate);
			
			intent1.putExtra("mhouseState", mhouseStatus);
			intent1.putExtra("mhouseUsed", mhouseUse);
			intent1.putExtra("mhouseStyle", mhouseType);
			intent1.putExtra("mgenjin", mgenjinstate);
			intent1.putExtra("edit_msg", keywords);
			
			intent1.putExtra("type", "1");
			startActivityForResult(intent1, 201);
			break;
		// Clears both the query filters and the m-prefixed ones that are passed back to
		// ScreeningActivity01, then reloads from page 1.
		case R.id.ll_mr:
			houseStatus = "";
			houseUse = "";
			houseType = "";
			keywords = "";
			genjinstate = "";
			
			mhouseStatus = "";
			mhouseUse = "";
			mhouseType = "";
			mgenjinstate = "";
			
			// The view_mr/view_sx pair marks which tab, default or screening, is active.
			view_mr.setVisibility(View.VISIBLE);
			view_sx.setVisibility(View.GONE);
			page = 1;
			new ObtainAsyncTask().execute();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 250 and 251 store the same extras; only 250 moves the marker to the screening tab.
		// Neither fetches here: onResume runs after this and requests page 1 with the new values.
		if (resultCode == 250) {
			houseStatus = data.getStringExtra("houseState");
			houseUse = data.getStringExtra("houseUsed");
			houseType = data.getStringExtra("houseStyle");
			genjinstate = data.getStringExtra("genjin");
			UtilsLog.e("打印",250+houseStatus+houseUse+houseType+genjinstate);
			
			// The "i"-prefixed extras hold the screening selections kept for the next trip to
			// ScreeningActivity01.
			mhouseStatus = data.getStringExtra("ihouseState");
			mhouseUse =data.getStringExtra("ihouseUsed");
			mhouseType = data.getStringExtra("ihouseStyle");
			mgenjinstate = data.getStringExtra("igenjin");
			keywords  = data.getStringExtra("edit_msg");
			view_mr.setVisibility(View.GONE);
			view_sx.setVisibility(View.VISIBLE);
		}else if (resultCode == 251) {
			houseStatus = data.getStringExtra("houseState");
			houseUse = data.getStringExtra("houseUsed");
			houseType = data.getStringExtra("houseStyle");
			genjinstate = data.getStringExtra("genjin");
			UtilsLog.e("打印",251+houseStatus+houseUse+houseType+genjinstate);
			
			mhouseStatus = data.getStringExtra("ihouseState");
			mhouseUse =data.getStringExtra("ihouseUsed");
			mhouseType = data.getStringExtra("ihouseStyle");
			mgenjinstate = data.getStringExtra("igenjin");
			keywords  = data.getStringExtra("edit_msg");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isclick = true;
		if (AgentApp.IS_FROM == 1) {
			view_mr.setVisibility(View.VISIBLE);
			view_sx.setVisibility(View.GONE);
			houseStatus = "";
			houseUse = "";
			houseType = "";
			keywords = "";
			genjinstate = "";
			
			mhouseStatus = "";
			mhouseUse = "";
			mhouseType = "";
			mgenjinstate = "";
		}
		page = 1;
		new ObtainAsyncTask().execute();
		
	}
	
	/**
	 * Builds each row from the adapter's mValues and wires the row and phone icon clicks.
	 */
	class MyAdapter extends BaseListAdapter<CustomerManage> {
		
		public MyAdapter(Context context, List<CustomerManage> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			viewHolder holder;
			// New rows inflate the layout and cache their views in a viewHolder tag; recycled rows
			// reuse that tag.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.intentcustomer_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
				holder.ll_item= (LinearLayout) convertView.findViewById(R.id.ll_item);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				 
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final CustomerManage detail = mValues.get(position);
			if (detail != null) {
				// Names longer than 10 characters are cut to 10 plus "...", e.g. a 12-character
				// name shows its first 10 characters followed by "...".
				holder.tv_name.setText(detail.ownername.length() > 10 ? detail.ownername
						.substring(0, 10) + "...": detail.ownername);//客户姓名
				holder.tv_room.setText(detail.title);//楼盘名和房型
				holder.tv_state.setText(detail.genjinstate);//状态
				
				// Status text is black when colortype is "1" and uses the blue123 colour resource
				// otherwise.
				if (mList.get(position).colortype.equals("1")) {
					holder.tv_state.setTextColor(Color.BLACK);
				}else {
					holder.tv_state.setTextColor(getResources().getColor(R.color.blue123));
				}
				// Opens CustomerDetailActivity with this row's orderid as the orderId extra.
				holder.ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), CustomerDetailActivity.class);
						intent.putExtra("orderId", detail.orderid);
						UtilsLog.e("打印", detail.orderid);
						startActivity(intent);
					}
				});
				holder.iv.setOnClickListener(new View.OnClickListener() {//拨打电话
					
					@Override
					public void onClick(View v) {
					 IntentUtils.dialPhone(IntentCustomerActivity.this, detail.ownerphone);
					}
				});
			}

			return convertView;
		}

		/**
		 * Holds a row's child views so getItemView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		public class viewHolder {
			TextView tv_name;
			TextView tv_state;
			TextView tv_room;
			LinearLayout ll_item;
			ImageView iv;
		}
	}
	

}
