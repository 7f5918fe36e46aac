/*
 * Loads a list of supervisors' attendance records from the server and shows it in an XListView
 * through MyAdapter, with a total count in tv_counts. A fetch is started on every resume, on each
 * pull-to-refresh and on each reload tap, and page is reset to 1 before each one. ObtainAsyncTask
 * does the fetch: onPreExecute picks the loading view, doInBackground builds the request map from
 * the user info and the shared city filter, and onPostExecute parses the XML, replaces mList and
 * switches among the success, empty and error views. Because load-more is switched off and page is
 * never advanced, only the first page of pagesize rows is ever requested.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.entity.AttendanceManage;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class AttendanceManageActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Public static flag that is cleared at the start of every background fetch; nothing in this
	 * class sets it back to true.
	 */
	public static boolean isEnd = true;
	@ViewInject(id = R.id.tv_back)
	private TextView tv_back;
	@ViewInject(id = R.id.ll_city)
	private LinearLayout ll_city;
	@ViewInject(id = R.id.tv_search)
	private TextView tv_search;
	@ViewInject(id = R.id.rl_wx)
	private RelativeLayout rl_wx;
	@ViewInject(id = R.id.iv_clickReloadLayer)
	private ImageView iv_clickReloadLayer;
	@ViewInject(id = R.id.xlv)
	private XListView xlv;
	@ViewInject(id = R.id.rl_pageloading)
	private RelativeLayout rl_pageloading;
	@ViewInject(id = R.id.pb_progress)
	private ProgressBar pb_progress;
	@ViewInject(id = R.id.rl_tip)
	private RelativeLayout rl_tip;
	@ViewInject(id = R.id.tv_tip)
	private TextView tv_tip;
	@ViewInject(id = R.id.iv_tip)
	private ImageView iv_tip;
	@ViewInject(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInject(id = R.id.tv_city)
	private TextView tv_city;
	@ViewInject(id = R.id.tv_counts)
	private TextView tv_counts;
	private MyAdapter adapter;
	/**
	 * When true and page is 1, onPreExecute shows the full-page loading state; pull-to-refresh
	 * sets it false and it stays false until a reload tap sets it back to true.
	 */
	private boolean progress = true;
	/**
	 * True only from a pull-to-refresh until the next doInBackground runs; while it is true,
	 * onPreExecute leaves pb_progress alone.
	 */
	private boolean isStart = false;
	private int pagesize = 20;
	private int page = 1;
	private ArrayList<AttendanceManage> mList = new ArrayList<AttendanceManage>();
	/**
	 * An empty string sends no city filter; onActivityResult maps the "全国" choice to empty.
	 */
	private String city = "";
	/**
	 * Holds the count field of the parsed response, which is shown as the total number of
	 * employees.
	 */
	String mCount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendancemanage);
		setListener();
		initData();
		// This runs before onResume, so the first fetch already carries the user's city.
		city = mApp.getUserInfo().cityname;
	}

	private void setListener() {
		tv_back.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		iv_clickReloadLayer.setOnClickListener(this);
		rl_wx.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		xlv.setXListViewListener(this);
		xlv.setPullRefreshEnable(true);
		// Load-more is off, so onLoadMore stays empty and the list is only refreshed from page 1.
		xlv.setPullLoadEnable(false);
		xlv.setDivider(null);
	}

	private void initData() {
		adapter = new MyAdapter(mContext, mList);
		xlv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a city picked in the picker is already stored
		// in city when this fetch starts.
		page = 1;
		new ObtainAsyncTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 233 is handled, and data is read without a null check, so a returning
		// screen that sends this code must include the "city" extra.
		if (resultCode == 233) {
			city = data.getStringExtra("city");
			// The label keeps the chosen name, even "全国", while the filter sent to the server
			// becomes empty.
			tv_city.setText(city);
			if ("全国".equals(city)) {
				city = "";
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.ll_city:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-出勤管理", "点击", "城市筛选按钮");
			Intent intent2 = new Intent();
			intent2.setClass(this, AttendanceCityActivity.class);
			startActivityForResult(intent2, 133);
			break;
		case R.id.iv_clickReloadLayer:
			// The loading layer is shown first, then a full-page fetch starts with progress set
			// back to true.
			onPageReload();
			setReloadView();
			break;
		case R.id.rl_wx:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-出勤管理", "点击", "无效出勤记录");
			Intent intent1 = new Intent();
			intent1.setClass(this, NoneChuQinActivity.class);
			intent1.putExtra("cityname", city);
			startActivity(intent1);
			break;
		case R.id.tv_search:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-出勤管理", "点击", "搜索框");
			Intent intent = new Intent();
			intent.setClass(this, SearchAttendaceActivity.class);
			intent.putExtra("cityname", city);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Setting progress to false keeps the list on screen instead of the full-page loading
		// state, and setting isStart to true keeps pb_progress from being shown.
		progress = false;
		isStart = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Stops both list indicators; onPostExecute calls this on every outcome so the pull header
	 * never stays spinning.
	 */
	private void onLoad() {
		xlv.stopRefresh();
		xlv.stopLoadMore();
	}

	/** 页面数据加载失败时，点击刷新 */
	private void onPageReload() {
		try {
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 页面数据加载失败时，点击刷新 */
	private void setReloadView() {
		progress = true;
		page = 1;
		new ObtainAsyncTask().execute();
	}

	/** 页面显示加载中状态 */
	protected void onPageLoadBefore() {
		try {
			xlv.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 页面显示加载成功状态 */
	protected void onPageLoadSuccess() {
		try {
			xlv.setVisibility(View.VISIBLE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 服务器返回数据为空的页面显示状态 */
	protected void onPageEmpty() {
		try {
			xlv.setVisibility(View.GONE);
			rl_tip.setVisibility(View.VISIBLE);
			iv_tip.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("您还没有添加员工，快去PC配置吧");
			rl_pageloading.setVisibility(View.GONE);
			iv_clickReloadLayer.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 页面数据加载失败时，显示点击刷新按钮 */
	protected void onPageLoadError() {
		try {
			xlv.setVisibility(View.GONE);
			rl_tip.setVisibility(View.GONE);
			rl_pageloading.setVisibility(View.VISIBLE);
			iv_clickReloadLayer.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	class MyAdapter extends BaseListAdapter<AttendanceManage> {

		public MyAdapter(Context context, List<AttendanceManage> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			// Standard holder pattern: a new row is inflated and its views cached in the tag, and
			// a recycled row reuses the cached views.
			final viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = mInflater.inflate(R.layout.attendancemanage_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.tv_teamname = (TextView) convertView.findViewById(R.id.tv_teamname);
				holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final AttendanceManage detail = mValues.get(position);
			if (detail != null) {
				if (!StringUtils.isNullOrEmpty(detail.supervisortruename)) {
					// Names are cut to 12 characters plus "...". When the true name is empty, the
					// solvivo name is used instead, and it is assumed to be non-null.
					holder.tv_name.setText(detail.supervisortruename.length() > 12 ? (detail.supervisortruename
							.substring(0, 12) + "...") : detail.supervisortruename);
				} else {
					holder.tv_name.setText(detail.supervisorsoufunname.length() > 12 ? (detail.supervisorsoufunname
							.substring(0, 12) + "...") : detail.supervisorsoufunname);
				}
				holder.tv_count.setText(detail.gongdicount);
				holder.tv_teamname.setText(detail.groupname);
				ImageLoader.getInstance().displayImage(detail.logo, holder.iv);
				// A new listener is set on each bind and captures this row's detail, so a recycled
				// row opens the record it currently shows.
				holder.rl_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AttendanceDetailActivity.class);
						intent.putExtra("supervisorsoufunid", detail.supervisorsoufunid);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		public class viewHolder {
			TextView tv_teamname;
			TextView tv_name;
			ImageView iv;
			TextView tv_count;
			RelativeLayout rl_item;
		}
	}

	public class ObtainAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// For example, after a pull-to-refresh progress stays false, so a later onResume fetch
			// keeps the list visible instead of the full-page loader.
			if (1 == page && progress) {
				onPageLoadBefore();
			}
			if (!isStart) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Both flags are written from the background thread.
			isEnd = false;
			isStart = false;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SignList");
			map.put("soufunid", mApp.getUserInfo().soufunid);
			map.put("email", mApp.getUserInfo().email);
			map.put("cityname", city);
			map.put("keywords", "");
			map.put("page", page + "");
			map.put("pagesize", pagesize + "");
			// Stays null if AgentApi.getString throws, and onPostExecute treats null as a load
			// error.
			String result = null;
			try {
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb_progress.setVisibility(View.GONE);
			// The success view is set first and is then replaced by the empty or error view when
			// those cases apply.
			onPageLoadSuccess();
			if (result != null) {
				try {
					// The response is parsed twice: once as a single bean for the count, and once
					// as the list of "item" elements; a null bean throws here and falls into the
					// error branch.
					AttendanceManage mResult = XmlParserManager.getBean(result, AttendanceManage.class);
					mCount = mResult.count;
					tv_counts.setText("共" + mCount + "位员工");
					ArrayList<AttendanceManage> list = XmlParserManager.getBeanList(result, "item",
							AttendanceManage.class);
					// A non-null list replaces mList entirely, which fits the single-page fetch; a
					// null list switches to the empty tip.
					if (list != null) {
						mList.clear();
						mList.addAll(list);
						adapter.update(mList);
					} else {
						onPageEmpty();
					}
					onLoad();
				} catch (Exception e) {
					e.printStackTrace();
					onLoad();
					onPageLoadError();
				}
			} else {
				// The list is cleared and the adapter is notified.
				mList.clear();
				adapter.update(mList);
				onLoad();
				onPageLoadError();
			}

		}
	}

}
