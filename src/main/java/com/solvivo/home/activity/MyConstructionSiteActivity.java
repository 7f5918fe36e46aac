/*
 * Lists the logged-in user's construction sites, fetched with the "MySignSiteChose" message, and
 * opens SignActivity with the site the user taps. The first open, a pull refresh and a tap on the
 * error area each run a MyDataLoadAsyncTask. It downloads XML on a background thread, then on the
 * UI thread reads the count from a MyConstructionSiteResult and maps the "user" entries. It
 * replaces the rows of the list the adapter shares and switches among the content, empty, error
 * and loading layouts. The progress flag decides whether a load first hides the content behind the
 * full-screen loading state. A result code of 3 from a started screen is passed up to this
 * screen's caller, and this screen closes.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.entity.MyConstructionSiteInfo;
import com.solvivo.home.entity.MyConstructionSiteResult;
import com.solvivo.home.entity.SignInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyConstructionSiteActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mListView;
	private MyConstruSiteAdapter adapter;
	/** 数据源 工地列表集合 */
	private List<MyConstructionSiteInfo> list = null;
	private int curPage = 1;
	/**
	 * Reset to false at the start of every load and never set to true here. As a result onLoadMore
	 * only ends the load-more animation.
	 */
	private boolean isEnd = false;
	private int totalPage = 0;
	private RelativeLayout rl, rl_false, rl_null;
	private LinearLayout ll_loading_error;
	private TextView tv_null;
	private ProgressBar mProgressBar;
	/**
	 * When true, the next load's onPreExecute hides the content and shows the progress bar. A
	 * non-empty response sets it false, so later pull refreshes keep the rows visible;
	 * onPageReload sets it true again.
	 */
	private boolean progress = true;
	/**
	 * Used as the request code for SignActivity. onActivityResult acts on resultCode alone and
	 * does not check this value.
	 */
	private int SIGN_REQUST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.myconstructionsite_layout);
		setLeft1("返回");
		setTitle("我的工地");
		list = new ArrayList<MyConstructionSiteInfo>();
		initView();
		initListener();
		// The adapter holds this same list, which the task clears and refills.
		adapter = new MyConstruSiteAdapter(list);
		mListView.setAdapter(adapter);
		// The first load starts only after the adapter and listeners are set, since the task's
		// onPostExecute updates both.
		initData();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.lv_myconstrusite);
		rl = (RelativeLayout) findViewById(R.id.rl_myconstrucsite);
		rl_false = (RelativeLayout) findViewById(R.id.rl_false_myconstrusite);
		rl_null = (RelativeLayout) findViewById(R.id.rl_myconstrucsite_null);
		tv_null = (TextView) findViewById(R.id.tv_myconstrucsite_null);
		ll_loading_error = (LinearLayout) findViewById(R.id.ll_loading_error_myconstrusite);
		mProgressBar = (ProgressBar) findViewById(R.id.myconstrusite_progress);
	}

	private void initListener() {
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);
		ll_loading_error.setOnClickListener(this);
	}

	private void initData() {
		MyDataLoadAsyncTask adpt = new MyDataLoadAsyncTask();
		adpt.execute();
	}

	public void onDataLoadingError() {
		rl_false.setVisibility(View.VISIBLE);
		rl.setVisibility(View.GONE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-我的工地", "点击", "开始签到");
		// The item comes from parent.getAdapter() rather than the adapter field, so position is
		// read by the adapter the ListView actually uses. That adapter wraps the field adapter and
		// counts any header rows the list has.
		MyConstructionSiteInfo myConstructionSiteInfo = (MyConstructionSiteInfo) parent.getAdapter().getItem(position);
		// Only these four fields go to SignActivity, serialized in the Bundle under the key
		// "FORSIGN".
		SignInfo signInfo = new SignInfo();
		signInfo.genjinstate = myConstructionSiteInfo.genjinstate;
		signInfo.loupanname = myConstructionSiteInfo.loupanname;
		signInfo.orderid = myConstructionSiteInfo.orderid;
		signInfo.ownername = myConstructionSiteInfo.ownername;
		Intent signInfoIntent = new Intent(getApplicationContext(), SignActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("FORSIGN", signInfo);
		signInfoIntent.putExtras(bundle);
		startActivityForResult(signInfoIntent, SIGN_REQUST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 is handed to this screen's caller and this screen closes.
		if (resultCode == 3) {
			setResult(3);
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// progress is left as it is here, so after a successful load the refresh runs with the
		// list still visible.
		curPage = 1;
		MyDataLoadAsyncTask adpt = new MyDataLoadAsyncTask();
		adpt.execute();
	}

	@Override
	public void onLoadMore() {
		if (isEnd) {
			progress = false;
			curPage++;
			MyDataLoadAsyncTask adpt = new MyDataLoadAsyncTask();
			adpt.execute();
		} else {
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		UtilsLog.i("info", "进入onClick中");
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_loading_error_myconstrusite:
			// onPageLoading shows the progress bar right away. onPageReload then sets progress to
			// true, so the task's onPreExecute switches to beforePageLoading, which also hides the
			// content.
			onPageLoading();
			onPageReload();
			break;
		default:
			break;
		}
	}

	/**
	 * Each of the four state methods sets all five views, so the screen is never left half in one
	 * state and half in another. onPageLoading keeps the content visible under the progress bar,
	 * while beforePageLoading hides it.
	 */
	private void onPageLoadSuccess() {
		try {
			rl.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
			rl_false.setVisibility(View.GONE);
			ll_loading_error.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void onPageLoadFail() {
		try {
			rl.setVisibility(View.GONE);
			rl_null.setVisibility(View.GONE);
			rl_false.setVisibility(View.VISIBLE);
			ll_loading_error.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void onPageLoading() {
		try {
			rl.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
			rl_false.setVisibility(View.VISIBLE);
			ll_loading_error.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private void beforePageLoading() {
		try {
			rl.setVisibility(View.GONE);
			rl_false.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
			ll_loading_error.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Ends the XListView pull-refresh and load-more animations. It is called after every
	 * finished load, whether it succeeded, failed or was empty.
	 */
	private void onLoad() {
		// Stopping both animations on every finish is harmless when only one of them is running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	protected void onPageReload() {
		progress = true;
		curPage = 1;
		MyDataLoadAsyncTask adpt = new MyDataLoadAsyncTask();
		adpt.execute();
	}

	private class MyDataLoadAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (progress)
				beforePageLoading();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			isEnd = false;
			try {
				UtilsLog.i("info", "doInBackground");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "MySignSiteChose");
				map.put("soufunid", mApp.getUserInfo().soufunid);
				UtilsLog.i("info", "doInBackground id "+mApp.getUserInfo().soufunid);
				UtilsLog.i("info", "doInBackground  xml :" + AgentApi.getString(map));
				String xml = AgentApi.getString(map);
				return xml;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null return makes onPostExecute show the load-failure view.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Parsing happens here on the UI thread, not in doInBackground.
			if (!StringUtils.isNullOrEmpty(result)) {
				try {

					MyConstructionSiteResult bean = XmlParserManager.getBean(result,
							MyConstructionSiteResult.class);

					if (null != bean) {
						// A count of "0" shows the empty view, clears the old rows and ends the
						// progress state. A null count throws here, and the outer catch shows the
						// load-failure view.
						if (bean.count.equals("0")) {
							list.clear();
							adapter.notifyDataSetChanged();
							rl_false.setVisibility(View.GONE);
							mProgressBar.setVisibility(View.GONE);
							rl_null.setVisibility(View.VISIBLE);
							tv_null.setText("暂无工地信息");
							onLoad();
						} else {
							progress = false;
							ArrayList<MyConstructionSiteInfo> beanList = XmlParserManager.getBeanList(result,
									"user", MyConstructionSiteInfo.class);

							if (null != beanList) {
								// The rows are replaced, not appended, so a refresh never shows an
								// entry twice.
								list.clear();
								list.addAll(beanList);
								adapter.notifyDataSetChanged();
								onPageLoadSuccess();
								onLoad();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onPageLoadFail();
					onLoad();
				}
			} else {
				onPageLoadFail();
				onLoad();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		rl_false.post(new Runnable() {

			@Override
			public void run() {
				rl_false.getWidth();
			}
		});
	}

	/**
	 * Reads rows from the activity's list. getItem returns the row itself, which onItemClick casts
	 * to MyConstructionSiteInfo, and getItemId is simply the position.
	 */
	class MyConstruSiteAdapter extends BaseAdapter {

		/** 数据源 工地列表集合 */
		private List<MyConstructionSiteInfo> list;
		private LayoutInflater inflater;

		class ViewHolder {
			public TextView ownerTv;
			public TextView housesTv;
			public TextView fitScheduleTv;
		}

		public MyConstruSiteAdapter(List<MyConstructionSiteInfo> list) {
			this.list = list;
			inflater = LayoutInflater.from(MyConstructionSiteActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each newly inflated row gets a ViewHolder stored in its tag, and recycled rows reuse
			// it without calling findViewById again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myconstructionsite_item, null);
				viewHolder.ownerTv = (TextView) convertView.findViewById(R.id.tv_myconstsite_ownername);
				viewHolder.housesTv = (TextView) convertView.findViewById(R.id.tv_myconstsite_houses);
				viewHolder.fitScheduleTv = (TextView) convertView.findViewById(R.id.tv_myconstsite_schedule);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MyConstructionSiteInfo houseInfo = list.get(position);
			viewHolder.ownerTv.setText(houseInfo.ownername);
			viewHolder.housesTv.setText(houseInfo.loupanname);
			viewHolder.fitScheduleTv.setText(houseInfo.genjinstate);
			return convertView;
		}

	}
}
