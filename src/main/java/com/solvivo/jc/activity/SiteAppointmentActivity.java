/*
 * Shows a paged, pull-to-refresh list of the current user's construction sites, fetched over HTTP
 * and drawn by an inner adapter. Every load goes through loadSites, which sends the page number
 * and page size; its callback reads a total count from the "common" block and the rows from the
 * "list" block, then replaces the shared list on page 1 or appends to it on later pages. onResume,
 * the reload overlay, pull-to-refresh and load-more each reset or advance the page counter before
 * calling loadSites. The loading, error and empty-tip views are switched around each request, and
 * a clickEnabled flag that onResume resets lets only one row tap open a screen.
 */
package com.solvivo.jc.activity;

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
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.SiteAppointment;
import com.solvivo.jc.entity.SiteResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.XListView;
import com.solvivo.jc.widget.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class SiteAppointmentActivity extends BaseActivity implements OnClickListener, XListViewListener {
	RelativeLayout tipLayout;
	private TextView tipText;
	private ImageView tipBackground;
	private XListView listView;
	private SiteAppointmentAdapter adapter;
	/**
	 * Shared with the adapter, which is built on this same instance, so clearing or appending here
	 * changes the rows once adapter.update runs; initData creates a new one in each onCreate.
	 */
	private static ArrayList<SiteAppointment> siteList;
	private ArrayList<SiteAppointment> fetchedSites;
	/**
	 * The 1-based page to request next: onResume, reload and onRefresh reset it to 1, and
	 * onLoadMore raises it.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * When true, a page-1 request shows the full-page loading overlay; pull-to-refresh and
	 * load-more set it false so that only the list's own indicator shows.
	 */
	private boolean showLoading = true;
	private boolean refreshing = false;
	/**
	 * The first row tap clears this so further taps open no second screen, and onResume sets it
	 * back once the user returns.
	 */
	private boolean clickEnabled = true;
	/**
	 * Set false in the request's onStart and true again after a reply or failure, so onLoadMore
	 * ignores scrolls while a load is pending.
	 */
	public static boolean canLoadMore = true;
	String reserved = null;
	ProgressBar progressBar;
	LinearLayout reloadLayout;
	RelativeLayout pageLoadingContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.appointment);
		setTitle("工地管理");
		setLeft1("返回");
		setRight1("添加工地");
		// Views must be found before initListeners binds them and before the adapter is attached,
		// and initData must create siteList before the adapter below wraps it.
		initViews();
		initData();
		initListeners();

		adapter = new SiteAppointmentAdapter(mContext, siteList);
		listView.setAdapter(adapter);
		EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-工地管理");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen reloads from page 1, so a site added or changed elsewhere
		// shows up; the empty tip stays hidden until a reply reports a count of zero.
		clickEnabled = true;
		tipLayout.setVisibility(View.GONE);
		page = 1;
		loadSites();
	}

	void initViews() {
		listView = (XListView) findViewById(R.id.xlv_appointment);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		tipText = (TextView) findViewById(R.id.tv_tip);
		tipBackground = (ImageView) findViewById(R.id.im_tip_bg);
		pageLoadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
		// The error background is picked by the running package name; any other package keeps the
		// layout's default.
		if ("com.solvivo.jc".equals(getPackageName()))
			reloadLayout.setBackgroundResource(R.drawable.loading_error_jcb);
		else if ("com.solvivo.home".equals(getPackageName()))
			reloadLayout.setBackgroundResource(R.drawable.loading_error);
		// Opens the add-site screen; onResume reloads the list when the user comes back.
		baseLayout.ll_header_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SiteAppointmentActivity.this, AddConstructionSiteActivity.class);
				startActivity(intent);
				EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-工地管理页", "点击", "添加工地");
			}
		});
	}

	void initData() {
		siteList = new ArrayList<>();

	}

	void initListeners() {
		pageLoadingContainer.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// After an error this overlay shows the reload view; a tap restarts from page 1 and swaps
		// in the spinner.
		case R.id.pageloadingContainer:
			reload();
			showContainerLoading();
			break;

		default:
			break;
		}

	}

	/**
	 * The request carries the user's soufunid and the current page fields; requestPage captures
	 * the page at send time, so the reply chooses between replace and append by the page it asked
	 * for.
	 */
	private void loadSites() {
		UserInfo user = mApp.getUserInfo2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GongDiReserve");
		map.put("soufunid", user.soufunid);
		map.put("page", String.valueOf(page));
		map.put("pagesize", String.valueOf(pageSize));
		final int requestPage = page;
		mHttpApi.request(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object o) {
				handleResult((String) o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				canLoadMore = true;
				stopListRefresh();
				showLoadError();
			}

			@Override
			public void onStart() {
				super.onStart();
				// Blocks load-more until this request ends, and shows the full-page overlay only
				// for a page-1 load with showLoading set, as from onResume or reload.
				canLoadMore = false;
				refreshing = false;
				if (1 == page && showLoading) {
					showLoading();
				}
				if (!refreshing) {
				}
			}

			// Hides the overlay first, then parses the count and rows independently, so a failure
			// in one leaves the other's result usable.
			public void handleResult(String result) {
				super.onSuccess(result);
				hideLoading();
				if (result != null) {
					String res = result;
					ArrayList<SiteResult> arrayList;
					String mCount = null;

					try {
						// The total count comes from the "common" block. If parsing fails, mCount
						// stays null and a first page shows the reload view.
						arrayList = JsonParser2.parseList(res, "common", SiteResult.class);
						SiteResult mResult = arrayList.get(0);
						mCount = mResult.totalcount;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						fetchedSites = JsonParser2.parseList(res, "list", SiteAppointment.class);
					} catch (Exception e) {
						e.printStackTrace();
						fetchedSites = null;
					}

					// With total 45 and page size 20, page 1 replaces the list with 20 rows, page
					// 2 appends to 40 and page 3 appends 5 to reach 45; a count of zero on page 1
					// clears the list and shows the empty tip, and on a later page the toast says
					// everything is loaded.
					if (mCount != null) {

						if (null != fetchedSites && Integer.parseInt(mCount) > 0) {
							if (Integer.parseInt(mCount) > 0) {

								if (requestPage == 1) {
									siteList.clear();
									siteList.addAll(fetchedSites);

								} else if (requestPage > 1) {
									if (!StringUtils.isNullOrEmpty(mCount)) {
										// Appending stops once the list holds the total count, so
										// a request past the last page adds nothing.
										if (siteList.size() < Integer.parseInt(mCount)) {

											siteList.addAll(fetchedSites);
										}
									}
									adapter.update(siteList);
								}

							}
						}

						else if (page == 1 && Integer.parseInt(mCount) == 0) {
							siteList.clear();
							tipLayout.setVisibility(View.VISIBLE);
							// The empty tip depends on the user's numeric ebs_type: 9 gets one
							// message and any other value gets the other.
							int typeID = Integer.parseInt(mApp.getUserInfo2().ebs_type);
							LogUtils.log("devlog", "devlog=====" + typeID);
							if (typeID == 9) {
								tipText.setText("您还未添加工地");
							} else {
								tipText.setText("暂时没有预约，您可以刷新案例获得更多展示机会");
							}
						}

						else if (page > 1) {
							ToastUtils2.showToast(mContext, "已加载完");
						}
					} else if (page == 1) {
						showLoadError();
					}
					// Any non-null reply, even one that failed to parse, re-enables load-more and
					// ends the list's pull and load animations.
					canLoadMore = true;

					stopListRefresh();
				} else {
					if (page == 1) {
						showLoadError();
					}
				}
				// The adapter is handed the list at the end of every reply so the rows redraw
				// whichever branch ran.
				adapter.update(siteList);
			}
		}, true);

	}

	/**
	 * Brings back the full-page overlay and restarts at page 1, discarding the paging position.
	 */
	protected void reload() {
		showLoading = true;
		page = 1;
		loadSites();
	}

	/**
	 * Shows the overlay with its spinner and hides the reload view; exceptions from the view calls
	 * are swallowed.
	 */
	private void showContainerLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down restarts at page 1 without the full-page overlay; the page-1 reply then
		// replaces the list.
		page = 1;
		showLoading = false;
		refreshing = true;
		loadSites();
	}

	@Override
	public void onLoadMore() {
		// The page is raised only when no request is pending, so a scroll during a load does not
		// skip a page.
		if (canLoadMore) {
			showLoading = false;
			page++;
			loadSites();
		}

	}

	/**
	 * Three overlay states share these views: loading shows the spinner, hideLoading clears
	 * everything, and showLoadError shows the reload view without the spinner.
	 */
	protected void showLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	protected void hideLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	protected void showLoadError() {
		try {
			pageLoadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Stops both indicators, since either a pull-down or a load-more may have started the request.
	 */
	private void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Rows come from the activity's shared siteList, and each recycled row keeps its found views
	 * in a holder stored as the view's tag.
	 */
	class SiteAppointmentAdapter extends BaseListAdapter<SiteAppointment> {

		public SiteAppointmentAdapter(Context context, List<SiteAppointment> values) {
			super(context, values);

		}

		private class ViewHolder {

			TextView openingTime;
			TextView appointNum;
			TextView siteDate;
			TextView siteHour;
			TextView remark;
			TextView siteType;
			TextView addressName;
			TextView appointPeople;
			TextView homeStyle;
			ImageView planImage;
			TextView typePrice;
			TextView endingTime;
			TextView appointPhone;
			RelativeLayout appointLayout;
			RelativeLayout changeLayout;
		}

		@Override
		protected View getItemView(View convertView, int position) {
			final ViewHolder holder;
			// Views are looked up only when a row is first inflated; recycled rows take the holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.siteappointment_item, null);
				holder.appointLayout = (RelativeLayout) convertView.findViewById(R.id.rl_site_appoint);
				holder.changeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_site_change);
				holder.openingTime = (TextView) convertView.findViewById(R.id.tv_opening_time);
				holder.appointNum = (TextView) convertView.findViewById(R.id.tv_site_appoint_people_num);
				holder.siteDate = (TextView) convertView.findViewById(R.id.tv_site_date);
				holder.siteHour = (TextView) convertView.findViewById(R.id.tv_site_hour);
				holder.remark = (TextView) convertView.findViewById(R.id.tv_site_remark);
				holder.siteType = (TextView) convertView.findViewById(R.id.tv_site_type);
				holder.addressName = (TextView) convertView.findViewById(R.id.tv_siteAdress_name);
				holder.appointPeople = (TextView) convertView.findViewById(R.id.tv_siteappoint_people);
				holder.homeStyle = (TextView) convertView.findViewById(R.id.tv_sitehome_style);
				holder.planImage = (ImageView) convertView.findViewById(R.id.iv_site_plan);
				holder.typePrice = (TextView) convertView.findViewById(R.id.tv_site_type_price);
				holder.endingTime = (TextView) convertView.findViewById(R.id.tv_ending_time);
				holder.appointPhone = (TextView) convertView.findViewById(R.id.tv_siteappoint_people_phone);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set on every call, not only on inflation, so a recycled row opens the
			// item now at this position.
			final SiteAppointment detail = mValues.get(position);
			if (null != detail) {
				bindItem(holder, detail);
			}

			try {
				holder.changeLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clickEnabled) {
							clickEnabled = false;
							Intent intent = new Intent(SiteAppointmentActivity.this, ChangeSiteActivity.class);
							// The change screen gets the id under "ID", while the appointment list
							// below gets it under "id".
							intent.putExtra("ID", detail.id);
							startActivity(intent);
						}

					}
				});

				holder.appointLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clickEnabled) {
							clickEnabled = false;
							Intent intent = new Intent(SiteAppointmentActivity.this, ConstructionSiteListActivity.class);
							intent.putExtra("id", detail.id);
							startActivity(intent);
						}
					}
				});

			} catch (Exception e) {
			}

			return convertView;
		}

		private void bindItem(final ViewHolder holder, SiteAppointment detail) {
			// Every text is cleared first because a recycled row still holds the previous item's
			// values, so any field missing from this item shows empty.
			holder.openingTime.setText("");
			holder.appointNum.setText("");
			holder.siteDate.setText("");
			holder.siteHour.setText("");
			holder.remark.setText("");
			holder.siteType.setText("");
			holder.addressName.setText("");
			holder.appointPeople.setText("");
			holder.homeStyle.setText("");
			holder.typePrice.setText("");
			holder.endingTime.setText("");
			holder.appointPhone.setText("");
			if (!StringUtils.isNullOrEmpty(detail.realestatename)) {
				holder.addressName.setText(detail.realestatename);
			}
			if (!StringUtils.isNullOrEmpty(detail.estateinfo)) {
				holder.remark.setText(detail.estateinfo);
			}
			if (!StringUtils.isNullOrEmpty(detail.usermodifiedtime)) {
				holder.siteHour.setText(StringUtils.formatTime(detail.usermodifiedtime));
			}
			if (!StringUtils.isNullOrEmpty(detail.caseroomname)) {
				holder.homeStyle.setText(detail.caseroomname);
			}
			// Type and price show only together; a price of "12" becomes "12万" after the type and
			// its slash.
			if (!StringUtils.isNullOrEmpty(detail.decorationtype) && !StringUtils.isNullOrEmpty(detail.price)) {
				holder.siteType.setText(detail.decorationtype + "/");
				holder.typePrice.setText(detail.price + "万");
			}
			// The opening and ending dates form one range: the start carries a trailing dash and
			// the end follows it.
			if (!StringUtils.isNullOrEmpty(detail.stagestarttime)) {
				holder.openingTime.setText("开放时间：" + StringUtils.formatDate(detail.stagestarttime) + "-");
			}
			if (!StringUtils.isNullOrEmpty(detail.stageendtime)) {
				holder.endingTime.setText(StringUtils.formatDate(detail.stageendtime));
			}
			// The appointment row appears only when both the first name and phone are present;
			// when it is hidden, its tap cannot fire.
			if (StringUtils.isNullOrEmpty(detail.firstyuyuename) || StringUtils.isNullOrEmpty(detail.firstyuyuephone)) {

				holder.appointLayout.setVisibility(View.GONE);
			} else {
				holder.appointLayout.setVisibility(View.VISIBLE);
				holder.appointPeople.setText(detail.firstyuyuename);
				holder.appointPhone.setText(detail.firstyuyuephone);
				//人数替换
				if (!StringUtils.isNullOrEmpty(detail.yuyuenum) && !StringUtils.isNullOrEmpty(detail.yuyuenum)) {
					// A count of "1" gets a leading space, and any other count, such as "3", is
					// prefixed with 等 so that it reads after the first name.
					if("1".equals(detail.yuyuenum)){
					holder.appointNum.setText(" "+ detail.yuyuenum + "人预约");
					}
					else {
						holder.appointNum.setText("等"+ detail.yuyuenum + "人预约");
					}
				}
			}

			// Stages 1 to 4 each have their own image, and any other non-empty value falls back to
			// the stage 1 image, as does an empty stage.
			if (!StringUtils.isNullOrEmpty(detail.stage)) {
				if ("1".equals(detail.stage))
					holder.planImage.setImageResource(R.drawable.site_shuidian);
				else if ("2".equals(detail.stage))
					holder.planImage.setImageResource(R.drawable.site_wagongmugong);
				else if ("3".equals(detail.stage))
					holder.planImage.setImageResource(R.drawable.site_youqi);
				else if ("4".equals(detail.stage))
					holder.planImage.setImageResource(R.drawable.site_install);
				else
					holder.planImage.setImageResource(R.drawable.site_shuidian);
			} else {
				holder.planImage.setImageResource(R.drawable.site_shuidian);
			}
		}

	}

}
