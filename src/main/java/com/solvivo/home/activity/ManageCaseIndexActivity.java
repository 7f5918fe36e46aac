/*
 * Shows the signed-in user's cases as a paged, sortable list, and lets the user refresh one case
 * or a checked batch on the server. loadCase builds a CaseSearch query from shared fields: the
 * search filters, screen for the sort tab, type for the arrow direction, and pageIndex. It then
 * replaces or extends caseList, which CaseListAdapter renders. The sort tabs, the search screen's
 * result, pull-down, pull-up, the reload layer and onResume each set those fields first and then
 * call loadCase. refresh posts a Refresh request and, on success, marks the refreshed cases and
 * adjusts the used/unused counters in the header, while onCreate also starts a background chain
 * that reverse-geocodes the current location and uploads the resulting business district.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.BaiduAddressComponent;
import com.solvivo.jc.entity.Case;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.Refresh;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.PreferenceHelper;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 管理案例页面
 */
public class ManageCaseIndexActivity extends BaseActivity implements XListView.IXListViewListener {

	private AgentApp mApp;
	/**
	 * 案例Id soufunid 项目名称 开始时间 结束时间 screen
	 */
	private String caseId, solvivoId, estateName, startTime, endTime, screen = "1", type = "0";
	/**
	 * 案例列表实体类
	 */
	private QueryResult<Case> queryResult;
	/**
	 * 已刷新、未刷新提示语的数字
	 */
	private TextView tv_refresh_used, tv_refresh_unused;
	/**
	 * 提示语text
	 */
	private TextView tv_tips;
	/**
	 * 最新上传，最后刷新，点击量条目
	 */
	private LinearLayout ll_latest_upload, ll_finally_refresh, ll_click_number;
	/**
	 * 总选择 批量刷新选项条目
	 */
	private LinearLayout ll_button;
	/**
	 * 箭头图标
	 */
	private ImageView iv_triangle_one, iv_triangle_two, iv_triangle_three;
	/**
	 * 蓝条
	 */
	private View blueline1, blueline2, blueline3;
	/**
	 * 全选按钮
	 */
	private Button bt_total_select;
	/**
	 * 刷新按钮
	 */
	private Button bt_batch_refresh;
	/**
	 * 自定义List
	 */
	private XListView xListView;

	private String address, business;

	/**
	 * The same list instance is handed to the adapter in onCreate, so clearing or adding here and
	 * then calling notifyDataSetChanged or update changes what is shown; each row's checked state
	 * lives on its Case item.
	 */
	private ArrayList<Case> caseList = new ArrayList<Case>();
	/**
	 * 案例列表页
	 */
	private int pageIndex = 1;
	/**
	 * 案例列表一页面显示的条数
	 */
	private int pageSize = 20;
	/**
	 * 案例适配器
	 */
	private CaseListAdapter cld;

	/**
	 * Created only by the batch refresh button and dismissed by either refresh callback; the field
	 * keeps the last dialog afterwards.
	 */
	private Dialog dialog;

	private RelativeLayout ll_shuaxin_S;

	private LinearLayout shuaxin_ll_back;

	private TextView shuaxin_tv_sousuo;

	private LinearLayout shuaxin_ll_sousuo;

	private PreferenceHelper preferenceHelper;

	/**
	 * Read from AgentApp once in onCreate; its soufunid becomes solvivoId for every list and
	 * refresh request.
	 */
	UserInfo userInfo;
	/**
	 * 刷新项 点击的是第几项
	 */
	int onRefreshPos;
	/**
	 * 案例时间
	 */
	Time t;

	/**
	 * Static, so the flag is shared by every instance; true means the active tab shows the up
	 * arrow and sends type "1", and switching to another tab sets it back to false.
	 */
	private static boolean isReversed = false;

	/**
	 * Starts true; onResume resets the filters and reloads page 1 only while this is true, then
	 * clears it, so a later resume reloads only after the flag has been set back to true.
	 */
	public static boolean isOnresume = true;

	public static int index = 0;

	// 案例时间
	/** 年份 */
	String Caseyear;
	/** 月 */
	String Casemonth;
	/** 日 */
	String Caseday;
	/** 时 */
	String Casehour;
	/** 分 */
	String Caseminute;
	/** 秒 */
	String Casesecond;
	/** 时间 */
	String CaseTime;
	/**
	 * 是否可以加载更多
	 */
	public static boolean isLoding = true;
	/**
	 * 案例等待条
	 */
	ProgressBar noD;
	/**
	 * 点击重新加载布局
	 */
	LinearLayout noData;

	RelativeLayout pageloadingContainer;

	/**
	 * Bound to the view with id ll_noData; it is shown and hidden together with ll_button whenever
	 * the number of checked cases changes.
	 */
	TextView tv_noData;

	/**
	 * Set by onRefresh so the next loadCase skips the full-page spinner; loadCase flips it back,
	 * so only that one load is affected.
	 */
	private boolean isFrist = false;

	/**
	 * findViewById must run before the listeners, adapter and scroll listener are attached,
	 * because they use the views it binds; the first onResume that follows also reloads page 1
	 * while isOnresume is true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.manage_case_index);
		setTitle("管理案例");
		setLeft1("返回");
		setRight1("搜索");
		findViewById();
		getIntent().getStringExtra("isFromIn");
		LogUtils.info("cj", "oncreate()");
		mApp = AgentApp.getInstance();
		userInfo = mApp.getUserInfo();
		// Cached here and sent as the user id by loadCase and refresh.
		solvivoId = userInfo.soufunid;
		preferenceHelper = new PreferenceHelper(mContext);
		pageloadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		noD = (ProgressBar) findViewById(R.id.progress);
		noData = (LinearLayout) findViewById(R.id.clickReloadLayer);

		// dynamicSearch resets to page 1 and calls loadCase; reClickLoadForData then leaves the
		// reload layer hidden and the spinner showing while that request runs.
		noData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dynamicSearch();
				reClickLoadForData();
			}
		});

		// Request code i (1) is what the case 1 branch of onActivityResult matches when the search
		// screen returns its filters.
		baseLayout.ll_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchCaseActivity.class);
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "搜索");
				startActivityForResult(intent, i);
			}
		});

		xListView.setXListViewListener(this);
		cld = new CaseListAdapter(getApplicationContext(), caseList);
		xListView.setAdapter(cld);
		xListView.setOnScrollListener(onScrollListener);
		// updateAddress reads AppSettings.location directly, so a location must already be set
		// when this activity is created.
		updateAddress();
		loadCase();

	}

	/**
	 * 发送坐标数据处理
	 */
	private void updateAddress() {
		// The coordinates are kept as strings in AppSettings because both background tasks read
		// them from there rather than taking parameters.
		AppSettings.longitude = String.valueOf(AppSettings.location.getLongitude());
		AppSettings.latitude = String.valueOf(AppSettings.location.getLatitude());
		new GeocoderTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.info("cj", "onresume()" + isOnresume);
		// Back to the first tab with a down arrow, the filters cleared to empty strings and page
		// 1; isReversed is not touched here.
		if (isOnresume) {
			iv_triangle_one.setImageResource(R.drawable.triangle_down);
			iv_triangle_two.setImageResource(R.drawable.triangle_white);
			iv_triangle_three.setImageResource(R.drawable.triangle_white);
			blueline1.setVisibility(View.VISIBLE);
			blueline2.setVisibility(View.GONE);
			blueline3.setVisibility(View.GONE);
			caseId = "";
			estateName = "";
			startTime = "";
			endTime = "";
			screen = "1";
			type = "0";
			pageIndex = 1;
			loadCase();
			isOnresume = false;
		}
	}

	/**
	 * Binds the views and attaches the shared onClickListener to the three sort tabs and the two
	 * batch buttons.
	 */
	private void findViewById() {
		tv_refresh_used = (TextView) findViewById(R.id.tv_announce);
		tv_refresh_unused = (TextView) findViewById(R.id.tv_announce_remain);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		ll_latest_upload = (LinearLayout) findViewById(R.id.ll_latest_upload);
		ll_finally_refresh = (LinearLayout) findViewById(R.id.ll_finally_refresh);
		ll_click_number = (LinearLayout) findViewById(R.id.ll_click_number);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		tv_noData = (TextView) findViewById(R.id.ll_noData);
		ll_latest_upload.setOnClickListener(onClickListener);
		ll_finally_refresh.setOnClickListener(onClickListener);
		ll_click_number.setOnClickListener(onClickListener);
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_triangle_one = (ImageView) findViewById(R.id.iv_jiantou_1);
		iv_triangle_two = (ImageView) findViewById(R.id.iv_jiantou_2);
		iv_triangle_three = (ImageView) findViewById(R.id.iv_jiantou_3);
		blueline1 = findViewById(R.id.blueline_1);
		blueline2 = findViewById(R.id.blueline_2);
		blueline3 = findViewById(R.id.blueline_3);
		bt_total_select = (Button) findViewById(R.id.bt_total_select);
		bt_batch_refresh = (Button) findViewById(R.id.bt_batch_refresh);
		bt_total_select.setOnClickListener(onClickListener);
		bt_batch_refresh.setOnClickListener(onClickListener);
		xListView = (XListView) findViewById(R.id.xlv_case);
		// 设置上拉下拉都可用
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);

		// A second header bar whose back and search entries do the same as the base header's left
		// and right items.
		ll_shuaxin_S = (RelativeLayout) findViewById(R.id.ll_shuaxin_S);
		shuaxin_ll_back = (LinearLayout) findViewById(R.id.shuaxin_ll_back);
		shuaxin_tv_sousuo = (TextView) findViewById(R.id.shuaxin_tv_sousuo);
		shuaxin_ll_sousuo = (LinearLayout) findViewById(R.id.shuaxin_ll_sousuo);
		shuaxin_ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shuaxin_ll_sousuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchCaseActivity.class);
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "搜索");
				startActivityForResult(intent, i);
			}
		});

	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only while the batch bar is shown, recount the checked cases to choose the
			// select-all label: with 20 rows, 20 checked gives "取消全选" and 19 gives "全选"; an empty
			// list also counts as all checked.
			if (ll_button.getVisibility() == View.VISIBLE) {
				int amount = 0;
				for (Case casee : caseList) {
					if (casee.checked) {
						amount++;
					}
				}
				if (amount == caseList.size()) {
					// 全选
					ll_button.setVisibility(View.VISIBLE);
					tv_noData.setVisibility(View.VISIBLE);
					bt_total_select.setText("取消全选");
				} else {
					ll_button.setVisibility(View.VISIBLE);
					tv_noData.setVisibility(View.VISIBLE);
					bt_total_select.setText("全选");
				}

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Request code for the search screen; the select-all loops declare their own i, which hides
	 * this field inside them.
	 */
	int i = 1;

	/**
	 * 获取对应条件的案例信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with non-null data is handled, so backing out of the search screen
		// leaves the list as it was; otherwise the returned extras become the filters, the list is
		// cleared and the sort goes back to the first tab with type "0".
		switch (requestCode) {
		case 1:
			if (data != null) {
				caseId = data.getStringExtra("_caseId");
				estateName = data.getStringExtra("_estateName");
				startTime = data.getStringExtra("_beginTime");
				endTime = data.getStringExtra("_endTime");
				caseList.clear();
				pageIndex = 1;
				screen = "1";
				type = "0";
				iv_triangle_one.setImageResource(R.drawable.triangle_down);
				iv_triangle_two.setImageResource(R.drawable.triangle_white);
				iv_triangle_three.setImageResource(R.drawable.triangle_white);
				blueline1.setVisibility(View.VISIBLE);
				blueline2.setVisibility(View.GONE);
				blueline3.setVisibility(View.GONE);
				loadCase();
				LogUtils.info("cj", "onActivityResult()");
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Pull-down always reloads from page 1 and keeps the current filters and sort.
		isFrist = true;
		pageIndex = 1;
		loadCase();
	}

	@Override
	public void onLoadMore() {
		Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "上拉加载更多");
		// isLoding is false while a request is in flight and stays false after a later page comes
		// back empty, so in both cases a pull-up only stops the footer and shows "已加载完" until a
		// new load succeeds or fails.
		if (isLoding) {
			pageIndex++;
			loadCase();
		} else {
			xListView.stopLoadMore();
			ToastUtils.showToast(mContext, "已加载完");
		}
	}

	/**
	 * These four helpers set the page states: showLoading shows the spinner, endLoading hides the
	 * whole loading container, endData shows the tap-to-reload layer, and reClickLoadForData shows
	 * the spinner again; any exception from the views is swallowed.
	 */
	protected void showLoading() {
		try {
			noData.setVisibility(View.GONE);
			noD.setVisibility(View.VISIBLE);
			pageloadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void endLoading() {
		try {
			noData.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.GONE);
			noD.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	protected void endData() {
		// 数据为空
		try {
			pageloadingContainer.setVisibility(View.VISIBLE);
			noData.setVisibility(View.VISIBLE);
			noD.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	private void reClickLoadForData() {
		try {
			noData.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			noD.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * One listener serves the three sort tabs and the two batch buttons, told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/** 最新上传按钮 */
			case R.id.ll_latest_upload:
				// Clicking the tab whose blue line is visible toggles direction: with isReversed
				// false it shows the up arrow and sends type "1", and a second click returns to
				// the down arrow and type "0". Clicking it from another tab always starts at the
				// down arrow and type "0".
				index = 0;
				ll_button.setVisibility(View.GONE);
				tv_noData.setVisibility(View.GONE);
				// The rows are cleared before the request, so any checks are lost; that is why the
				// batch bar and tv_noData are hidden here.
				caseList.clear();
				cld.notifyDataSetChanged();
				if (blueline1.getVisibility() == View.VISIBLE) {
					if (!isReversed) {
						iv_triangle_one.setImageResource(R.drawable.triangle_up);
						isReversed = true;
						type = "1";
					} else if (isReversed) {
						iv_triangle_one.setImageResource(R.drawable.triangle_down);
						isReversed = false;
						type = "0";
					}
				}else {
					isReversed = false;
					iv_triangle_one.setImageResource(R.drawable.triangle_down);
					iv_triangle_two.setImageResource(R.drawable.triangle_white);
					iv_triangle_three.setImageResource(R.drawable.triangle_white);
					blueline1.setVisibility(View.VISIBLE);
					blueline2.setVisibility(View.INVISIBLE);
					blueline3.setVisibility(View.INVISIBLE);
					type = "0";
				}
				
				screen = "1";
				pageIndex = 1;
				loadCase();
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "最新上传");
				break;
			/** 最后刷新段 */
			case R.id.ll_finally_refresh:
				caseList.clear();
				cld.notifyDataSetChanged();
				index = 0;
				ll_button.setVisibility(View.GONE);
				tv_noData.setVisibility(View.GONE);
				if (blueline2.getVisibility() == View.VISIBLE) {
					if (!isReversed) {
						iv_triangle_two.setImageResource(R.drawable.triangle_up);
						isReversed = true;
						type = "1";
					} else if (isReversed) {
						iv_triangle_two.setImageResource(R.drawable.triangle_down);
						isReversed = false;
						type = "0";
					}
				} else {
					isReversed = false;
					iv_triangle_one.setImageResource(R.drawable.triangle_white);
					iv_triangle_two.setImageResource(R.drawable.triangle_down);
					iv_triangle_three.setImageResource(R.drawable.triangle_white);
					blueline1.setVisibility(View.INVISIBLE);
					blueline2.setVisibility(View.VISIBLE);
					blueline3.setVisibility(View.INVISIBLE);
					type = "0";
				}

				// Same toggle rule as the first tab; screen "2" selects this tab's sort on the
				// server.
				screen = "2";
				pageIndex = 1;
				loadCase();
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "最后刷新");
				break;
			/** 点击量 */
			case R.id.ll_click_number:
				caseList.clear();
				cld.notifyDataSetChanged();
				index = 0;
				ll_button.setVisibility(View.GONE);
				tv_noData.setVisibility(View.GONE);
				if (blueline3.getVisibility() == View.VISIBLE) {
					if (!isReversed) {
						iv_triangle_three.setImageResource(R.drawable.triangle_up);
						isReversed = true;
						type = "1";
					} else if (isReversed) {
						iv_triangle_three.setImageResource(R.drawable.triangle_down);
						isReversed = false;
						type = "0";
					}
				} else {
					isReversed = false;
					iv_triangle_three.setImageResource(R.drawable.triangle_down);
					iv_triangle_two.setImageResource(R.drawable.triangle_white);
					iv_triangle_one.setImageResource(R.drawable.triangle_white);
					blueline3.setVisibility(View.VISIBLE);
					blueline2.setVisibility(View.INVISIBLE);
					blueline1.setVisibility(View.INVISIBLE);
					type = "0";
				}
				// Same toggle rule again, with screen "3" for the click-count tab.
				screen = "3";
				pageIndex = 1;
				loadCase();
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "点击量");

				break;
			/** 全选 */
			case R.id.bt_total_select:
				index = 0;
				// When every row is checked the button unchecks all and hides the batch bar;
				// otherwise it checks all, so 5 of 20 checked becomes 20 of 20 with the label
				// "取消全选". An empty list takes the uncheck branch.
				int checkNum = 0;// 记录选中的条目数量
				for (Case casee : caseList) {
					if (casee.checked) {
						checkNum++;
					}
				}
				// 如果已经全选了，则按钮作用为全不选
				if (checkNum == caseList.size()) {
					for (int i = 0; i < caseList.size(); i++) {
						Case caseItem = caseList.get(i);
						caseItem.checked = false;
						caseList.set(i, caseItem);
					}
					bt_total_select.setText("全选");
					ll_button.setVisibility(View.GONE);
					tv_noData.setVisibility(View.GONE);
				} else if (checkNum < caseList.size()) {
					// 全部选中
					for (int i = 0; i < caseList.size(); i++) {
						Case caseItem = caseList.get(i);
						caseItem.checked = true;
						caseList.set(i, caseItem);
					}
					bt_total_select.setText("取消全选");
				}
				// update hands caseList back to the adapter so the checkboxes are redrawn from the
				// checked flags.
				cld.update(caseList);
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "全选");
				break;
			/** 批量刷新 */
			case R.id.bt_batch_refresh:
				// 进度条出现
				dialog = ToastUtils.createProgressDialog(mContext, "正在处理...");
				dialog.show();
				// Checked case numbers are joined with a trailing comma, so cases A and B give
				// "A,B," and even a single checked case gives "A,". refresh's success handler
				// relies on that comma to take its batch branch.
				StringBuffer stringBufferIds = new StringBuffer();
				for (Case casee : caseList) {
					if (casee.checked) {
						stringBufferIds.append(casee.caseno);
						stringBufferIds.append(",");
					}
				}
				refresh(stringBufferIds.toString());
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "批量刷新");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 案例适配器
	 */
	public class CaseListAdapter extends BaseListAdapter2<Case> {
		/**
		 * 案例适配器构造函数
		 * 
		 * @param context
		 * @param values
		 */
		public CaseListAdapter(Context context, List<Case> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int pos) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.manage_case_index_item, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
				holder.clickCountText = (TextView) convertView.findViewById(R.id.tv_click_amount);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.notRefreshText = (TextView) convertView.findViewById(R.id.is_not_refresh);
				holder.refreshText = (TextView) convertView.findViewById(R.id.tv_refresh);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Case casee = values.get(pos);
			if (casee != null) {
				holder.nameText.setText("" + casee.casename);
				holder.numberText.setText(casee.caseno+"" );
				holder.clickCountText.setText("" + casee.weekhit);
				final ViewHolder holderCopy = holder;
				// Toggles the checked flag of the case at pos, then recounts: all checked shows
				// the batch bar with "取消全选", none checked hides it, and anything in between shows
				// it with "全选", so checking 1 of 20 shows the bar.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "勾选");
						if (caseList.get(pos).checked == true) {
							caseList.get(pos).checked = false;
							holderCopy.checkBox.setChecked(false);
						} else {
							caseList.get(pos).checked = true;
							holderCopy.checkBox.setChecked(true);
						}

						int checkNum = 0;// 记录选中的条目数量
						for (Case casee : caseList) {
							if (casee.checked) {
								checkNum++;
							}
						}
						LogUtils.info("cj", "checkNum = " + checkNum + "caseList.size() = " + caseList.size());
						// 如果已经全选了，则按钮作用为全不选
						if (checkNum == caseList.size()) {
							ll_button.setVisibility(View.VISIBLE);
							tv_noData.setVisibility(View.VISIBLE);
							bt_total_select.setText("取消全选");
							LogUtils.info("cj", "checkNum == caseList.size()");
						} else if (checkNum == 0) { // 选中数为零，全选为：全选
							bt_total_select.setText("全选");
							ll_button.setVisibility(View.GONE);
							tv_noData.setVisibility(View.GONE);
							LogUtils.info("cj", "checkNum==0");
						} else { // 选中数不为零，全选为：全选
							ll_button.setVisibility(View.VISIBLE);
							tv_noData.setVisibility(View.VISIBLE);
							bt_total_select.setText("全选");
							LogUtils.info("cj", "checkNum============"); 
						}
						// 刷新ListView
						notifyDataSetChanged();
					}
				});
				// A null or empty lastmodifiedtime clears the text, so a recycled row does not
				// keep the previous case's time.
				if (StringUtils.isNullOrEmpty(casee.lastmodifiedtime)) {
					holder.timeText.setText("");
				} else {
					holder.timeText.setText(casee.lastmodifiedtime);
				}

				/** 刷新按钮设置刷新后的格式 */
				if ("1".equals(casee.isrefresh)) {
					holder.refreshText.setTextColor(getResources().getColor(R.color.light_blue));
					holder.refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh_n));
					holder.notRefreshText.setVisibility(View.GONE);
				} else {
					holder.refreshText.setTextColor(getResources().getColor(R.color.white));
					holder.refreshText.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh_c));
					holder.notRefreshText.setVisibility(View.VISIBLE);
				}
				holder.refreshText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// onRefreshPos tells refresh's success handler which row to update; a
						// single refresh shows no progress dialog.
						onRefreshPos = pos;
						/** 单个刷新 */
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-管理案例", "点击", "刷新");
						refresh(casee.caseno);
					}
				});
				// Set from the model after the listener is attached; setChecked does not fire the
				// OnClickListener, so this does not toggle the case again.
				if (casee.checked) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}

			}
			return convertView;
		}

		/**
		 * 案例View
		 */
		public class ViewHolder {
			/**
			 * 选择案例的CheckBox
			 */
			public CheckBox checkBox;
			/**
			 * 案例名字
			 */
			public TextView nameText;
			/**
			 * 案例编号
			 */
			public TextView numberText;
			/**
			 * 点击次数
			 */
			public TextView clickCountText;
			/**
			 * 时间
			 */
			public TextView timeText;
			/**
			 * 没有刷新的图标
			 */
			public TextView notRefreshText;
			/**
			 * 刷新按钮
			 */
			public TextView refreshText;
		}

	}

	/**
	 * 单条或批量刷新
	 * 
	 * @param list
	 */
	private void refresh(final String list) {
		// One request serves both the single and the batch case; Casesids is either one case
		// number or the comma-joined list.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "Refresh");
		map.put("Casesids", list);
		map.put("soufunid", solvivoId);
		// The progress dialog is dismissed in onSuccess and onFailure; a single refresh never opens one, so
		// the null check guards the first single refresh.
		httpClient.post(map, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Refresh refresh = null;
				try {
					// A parse failure leaves refresh null, which takes the "刷新失败" branch below;
					// the dialog is dismissed either way.
					refresh = JsonParser2.parseObject(t, Refresh.class);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				if (refresh != null) {
					try {
						if ("1".equals(refresh.result)) {
							ToastUtils.showToast(ManageCaseIndexActivity.this, "刷新成功");
							// The stored refresh count goes up by one per successful request, not
							// per case; if the stored value is not a number, parseInt throws and
							// the catch below skips the list update.
							String str = preferenceHelper.getString("solvivo_home", "refresh");
							int i = Integer.parseInt(str) + 1;
							preferenceHelper.put("solvivo_home", "refresh", "" + i);
							// No comma means a single-row refresh from the row's refresh button,
							// which updates only the case at onRefreshPos.
							if (list.indexOf(",") == -1) {
								Case bianliang = caseList.get(onRefreshPos);
								bianliang.isrefresh = "1";
								bianliang.lastmodifiedtime = toTime();
								caseList.set(onRefreshPos, bianliang);
								// The counters are strings on the last loaded queryResult and are
								// changed locally without a reload: used "3" and unused "7" become
								// "4" and "6".
								queryResult.refreshused = String.valueOf(Integer.parseInt(queryResult.refreshused) + 1);
								queryResult.refreshunused = String.valueOf(Integer.parseInt(queryResult.refreshunused) - 1);
								tv_refresh_used.setText(queryResult.refreshused + "条");
								tv_refresh_unused.setText(queryResult.refreshunused + "条");
							} else {
								// Every checked case is marked refreshed, stamped with the current
								// time and unchecked, and the counters move by one per case, so a
								// batch of 2 turns used "3" and unused "7" into "5" and "5"; the
								// batch bar is then hidden because nothing is checked.
								for (int i2 = 0; i2 < caseList.size(); i2++) {
									Case caseItem = caseList.get(i2);
									if (caseItem.checked) {
										caseItem.isrefresh = "1";
										caseItem.lastmodifiedtime = toTime();
										caseItem.checked = false;
										caseList.set(i2, caseItem);
										queryResult.refreshused = String.valueOf(Integer.parseInt(queryResult.refreshused) + 1);
										queryResult.refreshunused = String.valueOf(Integer.parseInt(queryResult.refreshunused) - 1);
									}
								}
								tv_refresh_used.setText(queryResult.refreshused + "条");
								tv_refresh_unused.setText(queryResult.refreshunused + "条");
								ll_button.setVisibility(View.GONE);
								tv_noData.setVisibility(View.GONE);
							}

							cld.update(caseList);
						} else
							ToastUtils.showToast(ManageCaseIndexActivity.this, refresh.msg);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					ToastUtils.showToast(ManageCaseIndexActivity.this, "刷新失败");
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Only the dialog and a toast; the list and counters stay unchanged.
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null) {
					dialog.dismiss();
				}
				ToastUtils.showToast(ManageCaseIndexActivity.this, "刷新失败");
			}
		}, true);
	}

	private String toTime() {
		// Builds "year-month-day hour:minute:second" from local time; Time.month counts from 0,
		// hence the +1, and only minutes and seconds are padded, so 9 h 5 min 3 s gives "9:05:03".
		t = new Time();
		t.setToNow();
		Caseyear = String.valueOf(t.year);
		Casemonth = String.valueOf(t.month + 1);
		Caseday = String.valueOf(t.monthDay);
		Casehour = String.valueOf(t.hour);
		Caseminute = String.valueOf(t.minute);
		if (t.minute < 10)
			Caseminute = "0" + Caseminute;
		Casesecond = String.valueOf(t.second);
		if (t.second < 10)
			Casesecond = "0" + Casesecond;
		CaseTime = Caseyear + "-" + Casemonth + "-" + Caseday + " " + Casehour + ":" + Caseminute + ":" + Casesecond;
		return CaseTime;
	}

	/**
	 * 加载案例列表
	 */
	private final void loadCase() {
		// isFrist为true时是下拉刷新，不显示等待条
		if (isFrist) {
			// A pull-down already shows its own header, so the full-page spinner appears only for
			// a first page from other triggers, and later pages hide the container.
			endLoading();
			isFrist = !isFrist;
		} else if (1 == pageIndex) {
			showLoading();
		} else {
			endLoading();
		}
		// Set to false before the request goes out, so onLoadMore will not advance pageIndex again
		// while a page is loading; a non-empty page or a failed request sets it back to true.
		isLoding = false;
		// The filters go out as they stand; onResume and the search result set them, and empty
		// strings mean no filter.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "CaseSearch");
		map.put("caseId", caseId);
		map.put("solvivoId", solvivoId);
		map.put("estateName", estateName);
		map.put("beginTime", startTime);
		map.put("endTime", endTime);
		// sort carries the tab (screen "1" to "3"), type the arrow direction, and Page counts from
		// 1 with Size rows per page.
		map.put("sort", screen);
		map.put("type", type);
		map.put("Page", String.valueOf(pageIndex));
		map.put("Size", String.valueOf(pageSize));
		httpClient.get(map, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				QueryResult<Case> caseinfo = null;
				try {
					// The server's list sits under the "case" tag; any parse exception leaves
					// caseinfo null and takes the failure branch below.
					caseinfo = JsonParser2.parseQueryResult(t, "case", Case.class);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (null != caseinfo) {
						endLoading();
					// Kept as the current result because refresh adjusts its counters after a
					// successful refresh.
					queryResult = caseinfo;
					LogUtils.debug("MainActivity", caseinfo.toString());
					try {
						tv_refresh_used.setText(queryResult.refreshused + "条");
						tv_refresh_unused.setText(queryResult.refreshunused + "条");
						// Page 1 replaces the list; a later page is appended only while count is
						// present and the list is still shorter, so with count "45" and 40 rows,
						// page 3's 5 rows make 45 and nothing further is appended. Only this
						// branch sets isLoding back to true.
						if (queryResult.getList().size() > 0) {
							if (1 == pageIndex) {
								caseList.clear();
								ArrayList<Case> listData = (ArrayList<Case>) queryResult.getList();
								caseList.addAll(listData);
							} else if (pageIndex > 1 && !StringUtils.isNullOrEmpty(queryResult.count)
									&& caseList.size() < Integer.parseInt(queryResult.count)) {
								caseList.addAll(queryResult.getList());
							}
							xListView.setVisibility(View.VISIBLE);
							tv_tips.setVisibility(View.GONE);
							tv_tips.setText("");
							cld.update(caseList);
							isLoding = true;
						} else {
							// An empty first page hides the list and shows a tip that depends on
							// whether any search filter is set; an empty later page changes
							// nothing and leaves isLoding false.
							if (pageIndex == 1) {
								if (StringUtils.isNullOrEmpty(caseId) && StringUtils.isNullOrEmpty(estateName) && StringUtils.isNullOrEmpty(startTime) && StringUtils.isNullOrEmpty(endTime)) {
									xListView.setVisibility(View.GONE);
									tv_tips.setVisibility(View.VISIBLE);
									tv_tips.setText("您还没有发布案例，请马上去后台发布案例吧");
								}else{
									xListView.setVisibility(View.GONE);
									tv_tips.setVisibility(View.VISIBLE);
									tv_tips.setText("暂无对应搜索条件的案例，请重新搜索");
									
								}
								caseList.clear();
								cld.update(caseList);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stops the header and footer animations whether or not rows were added.
					onLoad();
				} else {
					// A failed parse is handled like a failed load: the reload layer only on the
					// first page, and a failed later page is asked for again on the next pull-up.
					if(1 == pageIndex){
						endData();
					}
					else if(pageIndex > 1){
						pageIndex--;
					}
					onLoad();
					isLoding = true;
				}
				// Runs after every success, so the adapter always ends with caseList as left by
				// the branches above.
				cld.update(caseList);

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The reload layer is shown even when a later page fails, and pageIndex steps back
				// so the same page is asked for again: a failed page 3 leaves 2, and the next
				// pull-up asks for 3.
				super.onFailure(t, errorNo, strMsg);
				endData();
				onLoad();
				if (pageIndex > 1) {
					pageIndex--;
				}
				isLoding = true;
			}
		}, true);
	}

	/**
	 * 从第一页重新加载案例
	 */
	protected void dynamicSearch() {
		pageIndex = 1;
		loadCase();
	}

	/**
	 * Any value other than the exact string "0" counts as not zero, including null and "".
	 */
	private boolean isNotZero(String value) {
		return !"0".equals(value);
	}

	/**
	 * 停止刷新和加载
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.info("cj", "onpause()");
	}

	/**
	 * 解析定位城市的商圈并上传
	 */
	class GeocoderTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = requestGeocoder();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleGeocodeResult(result);
		}

		/**
		 * 百度返回地址解析商圈
		 * 
		 * @return
		 */
		protected String requestGeocoder() {
			// 请求百度服务器
			Map<String, String> map = new HashMap<String, String>();
			// The location goes as latitude then longitude, and XML output is asked for; if
			// ApiClient.request throws, the result stays null and handleGeocodeResult does
			// nothing.
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			map.put("location", AppSettings.latitude + "," + AppSettings.longitude);
			String result = null;

			try {
				result = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void handleGeocodeResult(String result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					// 解析百度返回地址的类
					Geocoder geocoder = JsonParser2.parseObjectByTag(result, "result", Geocoder.class);
					BaiduAddressComponent bac = JsonParser2.parseObjectByTag(result, "addressComponent", BaiduAddressComponent.class);
					if (null != geocoder) {
						LogUtils.debug("message", "yushuju");
						if (bac != null)
							geocoder.baiduAddressComponent = bac;
					}
					new UpdateDesignerPositionTask().execute(geocoder.business);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Sends the user id, the coordinates and the business district; it has no onPostExecute, so
	 * the server's reply is not used.
	 */
	private class UpdateDesignerPositionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// 发送坐标给服务器
			String result = uploadPosition(params);
			return result;
		}

		/**
		 * 商圈数据上传服务器
		 * 
		 * @param params
		 * @return
		 */
		protected String uploadPosition(String... params) {

			// 请求服务器
			LogUtils.debug("message", params[0]);
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "UpdateDesignerPosition");
			// Runs on a background thread and reads the user info again, rather than using the
			// cached solvivoId.
			map.put("solvivoId", mApp.getUserInfo().soufunid);
			// posx carries the latitude and posy the longitude; keep this pairing when changing
			// the request.
			map.put("posx", AppSettings.latitude);
			map.put("posy", AppSettings.longitude);
			map.put("posShangquan", params[0]);
			String result = null;

			try {
				result = ApiClient.request(map);// 请求服务器
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	}
	
}
