/*
 * Shows the signed-in user's construction sites, fetched one page at a time from a server request,
 * in an XListView with pull-to-refresh and load-more. onResume, reload, onRefresh and onLoadMore
 * each set the page and call loadAppointments. Its callback reads the total count from the
 * "common" block and the rows from the "list" block, then merges the rows into the static
 * appointments list that the adapter also holds. The canRequest flag keeps scrolling from starting
 * a second page request while one is running. The canClick flag lets each row open only one screen
 * until the user returns here. Each row can open the change-site screen or the list of
 * appointments for that site.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.activity.AddConstructionSiteActivity;
import com.solvivo.jc.activity.ChangeSiteActivity;
import com.solvivo.jc.entity.SiteAppointment;
import com.solvivo.jc.entity.SiteResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;
import com.solvivo.home.widget.XListView.OnXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class SiteAppointmentActivity extends BaseActivity implements
		OnClickListener, OnXListViewListener {
	private XListView listView;
	private SiteAppointmentAdapter adapter;
	private ArrayList<SiteAppointment> pageResult;

	RelativeLayout loadingContainer;
	ProgressBar progressBar;
	LinearLayout reloadLayer, pageLayer;

	/**
	 * Static and shared with the adapter: initData replaces it on each onCreate before the adapter
	 * is built, and handleResponse edits this same list in place.
	 */
	private static ArrayList<SiteAppointment> appointments;
	/**
	 * Page to request next, starting at 1; onLoadMore adds one, while reload, onRefresh and
	 * onResume reset it to 1.
	 */
	private int page = 1;
	/**
	 * Set false in onStart and back to true when a response body or a failure arrives; onLoadMore
	 * does nothing while it is false.
	 */
	public static boolean canRequest = true;
	private int pageSize = 20;
	private RelativeLayout tipLayer;
	private TextView tipText;
	private ImageView tipBackground;

	/**
	 * Decides whether a page-1 request shows the full-screen loading overlay; reload sets it true,
	 * onRefresh and onLoadMore set it false, and onResume leaves it as it is.
	 */
	private boolean showLoading = true;
	private boolean isPullRefresh = false;
	/**
	 * The first tap on a row that opens another screen clears this flag, so further taps do
	 * nothing until onResume sets it again.
	 */
	private boolean canClick = true;
	String pageTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.appointment);
		setTitle("工地管理");
		setLeft1("返回");
		setActionText("添加工地");
		initViews();
		initData();
		initListeners();
		// Must come after initData so the adapter wraps the list that handleResponse later fills.
		adapter = new SiteAppointmentAdapter(mContext, appointments);
		listView.setAdapter(adapter);
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-工地管理");
	}

	@Override
	protected void onResume() {
		super.onResume();
		canClick = true;
		tipLayer.setVisibility(View.GONE);
		// Every return to this screen reloads from page 1 and replaces the list, so sites added or
		// changed in the screens opened from here show up.
		page = 1;
		loadAppointments();
	}

	void initViews() {
		listView = (XListView) findViewById(R.id.xlv_appointment);
		// 异常提示
		tipLayer = (RelativeLayout) findViewById(R.id.rl_tip);
		tipText = (TextView) findViewById(R.id.tv_tip);
		tipBackground = (ImageView) findViewById(R.id.im_tip_bg);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		// The header's right-hand action opens the add-site screen; the new site appears through
		// the reload in onResume.
		baseLayout.ll_header_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SiteAppointmentActivity.this,
						AddConstructionSiteActivity.class);
				startActivity(intent);
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
						+ "-工地管理页", "点击", "添加工地");
			}
		});

	}

	void initData() {
		appointments = new ArrayList<SiteAppointment>();
	}

	void initListeners() {
		loadingContainer.setOnClickListener(this);
		// A pull-down calls onRefresh and a pull-up calls onLoadMore.
		listView.setXListViewListener(SiteAppointmentActivity.this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// showReloadView makes the loading container visible after a failure, so tapping it
		// retries from page 1.
		case R.id.pageloadingContainer:
			reload();
			showLoadingState();
			break;
		default:
			break;
		}
	}

	private void loadAppointments() {
		UserInfo user = userManager.getUserInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GongDiReserve");
		map.put("soufunid", user.soufunid);
		map.put("page", String.valueOf(page));
		map.put("pagesize", String.valueOf(pageSize));
		// Snapshot of the page this request asked for, because the page field can change before
		// the response arrives (for example, onRefresh resets it to 1); merging uses this
		// snapshot.
		final int requestPage = page;
		finalHttp.request(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				super.onFailure(throwable, errorNo, strMsg);
				canRequest = true;
				stopListRefresh();
				showReloadView();
			}

			@Override
			public void onStart() {
				super.onStart();
				canRequest = false;
				isPullRefresh = false;
				// Reads the live page field; the overlay appears only for first-page loads while
				// showLoading is set.
				if (1 == page && showLoading) {
					loadStart();
				}
				if (!isPullRefresh) {
				}
			}

			public void handleResponse(String result) {
				super.onSuccess(result);
				// The overlay is hidden before parsing, so a first page that then fails to parse
				// has to re-show it through showReloadView.
				loadSuccess();
				if (result != null) {
					String res = result;
					SiteResult mResult;
					String mCount = null;
					try {
						// The total count comes from the first element of the "common" array; if
						// that parse throws, mCount stays null.
						mResult = JsonParser2
								.parseList(res, "common",
										SiteResult.class)
								.get(0);
						mCount = mResult.totalcount;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						pageResult = JsonParser2
								.parseList(res, "list",
										SiteAppointment.class);
					} catch (Exception e) {
						e.printStackTrace();
						pageResult = null;
					}
					// Both parses may fail independently; a first page without a totalcount
					// from the "common" block shows the reload view.
					if (mCount != null) {
						// pageResult is null if this parse throws, so a failed parse adds no
						// rows.
						if (pageResult != null && Integer.parseInt(mCount) > 0) {
							if (Integer.parseInt(mCount) > 0) {// 请求成功
								// Example with totalcount "45" and 20 rows per page: request 1
								// clears the list and adds 20; request 2 appends 20 because 20 <
								// 45; request 3 appends 5 because 40 < 45; a later request appends
								// nothing because 45 is not below 45.
								if (requestPage == 1) {
									appointments.clear();
									appointments.addAll(pageResult);
								} else if (requestPage > 1) {
									if (!StringUtils.isNullOrEmpty(mCount)
											&& appointments.size() < Integer
													.parseInt(mCount)) {
										appointments.addAll(pageResult);
									}
									adapter.updateList(appointments);
								}
							}

						} else if (page == 1
								&& Integer.parseInt(mCount) == 0) {
							appointments.clear();
							tipLayer.setVisibility(View.VISIBLE);
							// is4s_type is parsed as an integer: 4 shows the "no sites added yet"
							// text, and any other value shows the "no appointments yet" hint.
							int typeID = Integer.parseInt(userManager.getUserInfo().is4s_type);
							LogUtils.log("kdr", "kdr====="+typeID);
							if(typeID==4){
								tipText.setText("您还未添加工地");
							}else{
								tipText.setText("暂时没有预约，您可以刷新案例获得更多展示机会");
							}
						} else if (page > 1) {
							// Reached on later pages whenever the list failed to parse or the
							// count is zero or less.
							ToastUtils.showToast(mContext, "已加载完");
						}
					} else if (page == 1) {
						showReloadView();
					}
					// canRequest is reset here when a response body arrives and in onFailure;
					// after a null result it stays false and onLoadMore ignores further scrolls
					// until the next successful response.
					canRequest = true;
					stopListRefresh();
				} else {
					// A null body on a later page changes nothing on screen.
					if (page == 1) {// 请求失败
						showReloadView();
					}
				}
				// Runs on every response path, so the adapter reflects whatever appointments now
				// holds, including a list that was just cleared.
				adapter.updateList(appointments);
			}
		}, true);
	}

	protected void reload() {
		showLoading = true;
		page = 1;
		loadAppointments();
	}

	private void showLoadingState() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Pull-to-refresh keeps the full-screen overlay hidden.
		showLoading = false;
		isPullRefresh = true;
		loadAppointments();
	}

	@Override
	public void onLoadMore() {
		if (canRequest) {
			showLoading = false;
			// The page is advanced before the request is made.
			page = page + 1;
			loadAppointments();
		}
	}

	/** 显示加载中 */
	protected void loadStart() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 加载完成 */
	protected void loadSuccess() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 请求异常 */
	protected void showReloadView() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 停止刷新 */
	private void stopListRefresh() {
		// Both are stopped because a response may belong to either a pull-to-refresh or a
		// load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/** 预约item列表 */
	class SiteAppointmentAdapter extends BaseListAdapter2<SiteAppointment> {

		public SiteAppointmentAdapter(Context context,
				List<SiteAppointment> values) {
			super(context, values);
		}

		@Override
		protected View getView(View convertView, int position) {
			final SiteAppointment detail;
			final ViewHolder holder;
			// A new row view is inflated and its child views cached in a ViewHolder tag; a
			// recycled view reuses the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.siteappointment_item,
						null);
				holder.appointLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_site_appoint);
				holder.changeLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_site_change);
				holder.openingTime = (TextView) convertView
						.findViewById(R.id.tv_opening_time);
				holder.peopleNum = (TextView) convertView
						.findViewById(R.id.tv_site_appoint_people_num);
				holder.date = (TextView) convertView
						.findViewById(R.id.tv_site_date);
				holder.hour = (TextView) convertView
						.findViewById(R.id.tv_site_hour);
				holder.remark = (TextView) convertView
						.findViewById(R.id.tv_site_remark);
				holder.type = (TextView) convertView
						.findViewById(R.id.tv_site_type);
				holder.addressName = (TextView) convertView
						.findViewById(R.id.tv_siteAdress_name);
				holder.people = (TextView) convertView
						.findViewById(R.id.tv_siteappoint_people);
				holder.homeStyle = (TextView) convertView
						.findViewById(R.id.tv_sitehome_style);
				holder.planImage = (ImageView) convertView
						.findViewById(R.id.iv_site_plan);
				holder.typePrice = (TextView) convertView
						.findViewById(R.id.tv_site_type_price);
				holder.endingTime = (TextView) convertView
						.findViewById(R.id.tv_ending_time);
				holder.phone = (TextView) convertView
						.findViewById(R.id.tv_siteappoint_people_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			detail = items.get(position);
			if (detail != null) {
				bindItem(holder, detail);
			}
			try {
				/** 修改工地 */
				holder.changeLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (canClick) {
							canClick = false;
							Intent intent = new Intent(
									SiteAppointmentActivity.this,
									ChangeSiteActivity.class);
							// The change screen gets the site id under the key "ID", while the
							// appointment list below uses the key "id".
							intent.putExtra("ID", detail.id);
							startActivity(intent);
							Analytics.AnalyticsTracker
									.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
											+ "-工地管理页", "点击", "修改工地");
						}
					}
				});
				/** 工地预约列表 */
				holder.appointLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (canClick) {
							canClick = false;
							Intent intent = new Intent(
									SiteAppointmentActivity.this,
									ConstructionSiteListActivity.class);
							intent.putExtra("id", detail.id);
							startActivity(intent);
							Analytics.AnalyticsTracker
									.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
											+ "-工地管理页", "点击", "客户预约");
						}
					}
				});

			} catch (Exception e) {
			}

			return convertView;
		}

		private void bindItem(final ViewHolder holder,
				final SiteAppointment detail) {
			// 已有数据清空
			holder.openingTime.setText("");
			holder.peopleNum.setText("");
			holder.date.setText("");
			holder.hour.setText("");
			holder.remark.setText("");
			holder.type.setText("");
			holder.addressName.setText("");
			holder.people.setText("");
			holder.homeStyle.setText("");
			holder.typePrice.setText("");
			holder.endingTime.setText("");
			holder.phone.setText("");

			/** 小区名称 */
			if (!StringUtils.isNullOrEmpty(detail.realestatename)) {
				holder.addressName.setText(detail.realestatename);
			}
			/** 备注 */
			if (!StringUtils.isNullOrEmpty(detail.estateinfo)) {
				holder.remark.setText(detail.estateinfo);
			}
			/** 时间 */
			if (!StringUtils.isNullOrEmpty(detail.usermodifiedtime)) {
				holder.hour.setText((StringUtils
						.formatHour(detail.usermodifiedtime)));
			}
			/** 几居室 */
			if (!StringUtils.isNullOrEmpty(detail.caseroomname)) {
				holder.homeStyle.setText(detail.caseroomname);
			}

			/** 类型和价格 */
			if ((!StringUtils.isNullOrEmpty(detail.decorationtype) && !StringUtils
					.isZero(detail.price))) {
				holder.type.setText(detail.decorationtype + "/");
				holder.typePrice.setText(detail.price + "万");
			}
			/** 开始时间 */
			if (!StringUtils.isNullOrEmpty(detail.stagestarttime)) {
				// The start time ends with a dash and the end time goes in a separate view, so the
				// two read as one range.
				holder.openingTime.setText("开放时间：" + StringUtils
						.formatDate(detail.stagestarttime) + "-");
			}
			/** 结束时间 */
			if (!StringUtils.isNullOrEmpty(detail.stageendtime)) {
				holder.endingTime.setText(StringUtils
						.formatDate(detail.stageendtime));
			}
			/** 首次预约用户包含姓名和电话就显示 */
			if (!StringUtils.isNullOrEmpty(detail.firstyuyuename)
					&& !StringUtils.isNullOrEmpty(detail.firstyuyuephone)) {
				holder.appointLayout.setVisibility(View.VISIBLE);
				holder.people.setText(detail.firstyuyuename);
				holder.phone.setText(detail.firstyuyuephone);

				/** 几人预约 */
				if (!StringUtils.isNullOrEmpty(detail.yuyuenum)
						&& !StringUtils.isZero(detail.yuyuenum)) {
					// yuyuenum "1" gives " 1人预约", "3" gives "等3人预约", and an empty or zero value
					// leaves the count blank.
					if ("1".equals(detail.yuyuenum)) {
						holder.peopleNum.setText(" " + detail.yuyuenum
								+ "人预约");
					} else {
						holder.peopleNum.setText("等" + detail.yuyuenum
								+ "人预约");
					}

				}
			} else {
				holder.appointLayout.setVisibility(View.GONE);
			}

			/** 施工进度 */
			if (!StringUtils.isNullOrEmpty(detail.stage)) {
				if ("1".equals(detail.stage)) {
					holder.planImage.setImageResource(R.drawable.site_shuidian);
				} else if ("2".equals(detail.stage)) {
					holder.planImage
							.setImageResource(R.drawable.site_wagongmugong);
				} else if ("3".equals(detail.stage)) {
					holder.planImage.setImageResource(R.drawable.site_youqi);
				} else if ("4".equals(detail.stage)) {
					holder.planImage.setImageResource(R.drawable.site_install);
				} else {// 其他值显示默认图
					holder.planImage.setImageResource(R.drawable.site_shuidian);
				}
			} else {
				holder.planImage.setImageResource(R.drawable.site_shuidian);
			}
		}

		private class ViewHolder {
			RelativeLayout appointLayout, changeLayout;
			TextView openingTime, peopleNum, date, hour, remark, endingTime,
					addressName, people, phone, homeStyle, typePrice, type;
			ImageView planImage;
		}
	}
}
