/*
 * Shows the signed-in user's customer appointments as a paged list that grows as the user pulls
 * for more. onResume, reload, onRefresh and onLoadMore each set currentPage and call
 * loadAppointments. Its callback parses the response, replaces the list on page 1 or appends later
 * pages, and switches the empty tip, loading layer and reload layer. A request counter drops
 * responses from superseded requests, and the static canLoadMore flag blocks further load-more
 * pulls while a request is in flight. Each row shows name, phone, city and time, with buttons that
 * dial the number or open a chat screen.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.Appointment;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.IntentUtils2;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.PreferenceHelper;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.home.widget.XListView;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 客户预约页面
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener, XListView.OnXListViewListener {

	ProgressBar progressBar;
	LinearLayout loadingLayout, reloadLayout;
	RelativeLayout pageLoadingContainer;
	RelativeLayout tipLayout;
	private XListView listView;
	private AppointmentAdapter adapter;
	private Chat chatManager;
	private ImageView tipBackground;
	private TextView tipText;

	/**
	 * Built in initData before the adapter is created, then passed to the adapter and to
	 * adapter.update; page 1 clears and refills it in place rather than replacing it.
	 */
	private static ArrayList<Appointment> appointmentList;
	/**
	 * Holds only the most recently parsed page, which is then merged into appointmentList.
	 */
	private ArrayList<Appointment> appointments;
	/**
	 * One-based page index sent as "page", with pageSize rows per page.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	private PreferenceHelper preferenceHelper;
	private boolean isRefresh = true;
	public static boolean canLoadMore = true;
	/**
	 * Incremented once per request; each callback captures its own value and ignores its result
	 * unless it still matches.
	 */
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.appointment);
		setTitle("客户预约");
		setLeft1("返回");
		preferenceHelper = new PreferenceHelper(context);
		initViews();
		initData();
		initListeners();
		// Created after initData so the adapter receives a non-null list.
		adapter = new AppointmentAdapter(context, appointmentList);
		listView.setAdapter(adapter);
		AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-"+ "客户预约");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first load happens here rather than in onCreate, and every return to the screen
		// reloads from page 1.
		currentPage = 1;
		loadAppointments();
	}

	void initViews() {
		listView = (XListView)findViewById(R.id.xlv_appointment);
		tipLayout = (RelativeLayout)findViewById(R.id.rl_tip);
		tipText = (TextView)findViewById(R.id.tv_tip);
		tipBackground = (ImageView)findViewById(R.id.im_tip_bg);
		pageLoadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
	}

	void initData() {
	    appointmentList = new ArrayList<Appointment>();
	}

	void initListeners() {
		reloadLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		// 可以刷新
		listView.setPullRefreshEnable(true);
		// 可以加载更多
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.clickReloadLayer:
				reload();
				showLoading();
				break;
		}
	}

	private void loadAppointments() {
		UserInfo user = mApp.getUserInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "ReservationListForDealer");
		map.put("soufunid", user.soufunid);
		map.put("page", String.valueOf(currentPage));
		map.put("pagesize", String.valueOf(pageSize));

		// Example: the page-1 request gets seq 1; a pull-to-refresh before it returns makes
		// requestSeq 2, so the first response fails the check below and is dropped.
		final int seq = ++requestSeq;
		httpClient.get(map, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				if (seq != requestSeq) {
					return;
				}
				handleResult(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (seq != requestSeq) {
					return;
				}
				// Rolls back a failed load-more so the next pull asks for the same page, e.g. page
				// 3 failing returns the counter to 2, and the next onLoadMore raises it to 3
				// again.
				if (currentPage > 1) {
					currentPage--;
				}
				canLoadMore = true;
				stopRefreshAndLoad();
				showReloadLayer();
			}

			@Override
			public void onStart() {
				// Clearing canLoadMore when the request starts makes onLoadMore ignore further
				// pulls until this response is handled. It is set back to true once the response
				// is handled or the request fails.
				canLoadMore = false;
				super.onStart();
			}

			public void handleResult(String result) {
				// Reached only from onSuccess, after the sequence check has passed.
				super.onSuccess(result);
				if (result != null) {
					hideLoading();
					String res = result;
					Result mResult;
					try {
						// The first "common" entry carries totalnum, the total across all pages,
						// and currenttime, which is saved under "solvivo_home"/"appointment_des".
						mResult = JsonParser2.parseList(res, "common", Result.class).get(0);
						String mCount = mResult.totalnum;
						preferenceHelper.put("solvivo_home", "appointment_des", mResult.currenttime);
						appointments = JsonParser2.parseList(res, "list", Appointment.class);
						if (appointments != null) {
							if (!StringUtils.isNullOrEmpty(mCount)) {
								// Page 1 replaces the rows. Later pages append only while fewer
								// than totalnum rows are held: with totalnum 45 and 40 rows, page
								// 3 is appended, but with 45 rows a further page is ignored.
								if (Integer.parseInt(mCount) > 0) {
									if (currentPage == 1) {
									    tipLayout.setVisibility(View.GONE);
									    appointmentList.clear();
									    appointmentList.addAll(appointments);
									} else if (currentPage > 1) {
										if (!StringUtils.isNullOrEmpty(mCount)) {
											if (appointmentList.size() < Integer.parseInt(mCount)) {
											    appointmentList.addAll(appointments);
											}
										}
										adapter.update(appointmentList);
									}
								}
						    } else {
				            	// Reached when totalnum is empty even though a list was parsed.
				            	tipLayout.setVisibility(View.VISIBLE);
				            	tipText.setText("暂时没有客户预约");       
						    }
						} else if (currentPage == 1 && Integer.parseInt(mCount) == 0) {
						    // Reached when the list section parses to null on page 1 with totalnum
						    // 0; users whose is4s_type is 4 get the plain message, others a hint
						    // to refresh their cases.
						    tipLayout.setVisibility(View.VISIBLE);
						    int typeID = Integer.parseInt(mApp.getUserInfo().is4s_type);
				            LogUtils.debug("dbg", "dbg====="+typeID);		           					            
				            if(typeID == 4){
				            	tipText.setText("暂时没有客户预约");
				            }else{
				            	tipText.setText("暂时没有预约，您可以刷新案例获得更多展示机会");
				            }
						} else if (currentPage > 1) {
							// A null list on a later page means there is nothing more to load.
							ToastUtils.showToast(context, "已加载完");
						}
						// Every parsed outcome re-enables load-more and ends the list's pull
						// indicators.
						canLoadMore = true;
						stopRefreshAndLoad();
					} catch (Exception e) {
						// A parse failure, such as a missing "common" entry or a non-numeric
						// totalnum, shows the empty tip only when no rows are on screen, so rows
						// already shown stay.
						if (appointmentList.isEmpty()) {
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setText("暂时没有客户预约");
						}
						canLoadMore = true;
						stopRefreshAndLoad();
						e.printStackTrace();
					}
				} else {
					// A null body shows the reload layer only for the first page.
					if (currentPage == 1) {
						showReloadLayer();
					} 
				}
				// Redraws the list on every path through this method.
				adapter.update(appointmentList);
			}
		}, Boolean.valueOf(true));
	}

	/**
	 * Called when the reload layer is tapped; restarts from page 1.
	 */
	protected void reload() {
		isRefresh = true;
		currentPage = 1;
		loadAppointments();
	}

	/**
	 * 页面加载进度
	 */
	private void showLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		try {
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from page 1, unlike load-more, so it is not blocked by
		// canLoadMore.
		currentPage = 1;
		isRefresh = false;
		loadAppointments();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight, so a repeated pull cannot skip a page by raising
		// currentPage twice.
		if (canLoadMore) {
			isRefresh = false;
			currentPage++;
			loadAppointments();
		}
	}

	protected void showProgress() {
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

	/**
	 * Keeps the container visible but swaps the spinner for the tappable reload layer, whose click
	 * goes through onClick to reload.
	 */
	protected void showReloadLayer() {
		try {
			pageLoadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 停止刷新
	 */
	private void stopRefreshAndLoad() {
		// Both indicators are stopped because the request may have been started by either gesture.
		listView.stopRefresh();
		listView.stopLoadMore();	
	}
	
	/**
	 * Builds one row per appointment, reusing recycled views through a ViewHolder kept in the
	 * view's tag.
	 */
	class AppointmentAdapter extends BaseListAdapter2<Appointment> {
		public AppointmentAdapter(Context context, List<Appointment> values) {
		    super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.appointment_item, null);
				holder.callChatLayout = (LinearLayout) findViewById(R.id.ll_call_chat);
				holder.callButton = (RadioButton) convertView.findViewById(R.id.rbtn_call);
				holder.chatButton = (RadioButton) convertView.findViewById(R.id.rbtn_chat);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.telText = (TextView) convertView.findViewById(R.id.tv_tel);
				holder.monthText = (TextView) convertView.findViewById(R.id.tv_time_month);
				holder.hourText = (TextView) convertView.findViewById(R.id.tv_time_hour);
				holder.cityText = (TextView) convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Final so the click listeners below can capture the row's appointment.
			final Appointment detail = values.get(position);
			if (detail != null) {
				holder.nameText.setText(detail.realname + "");
				holder.telText.setText(detail.exttel + "");
				// The city is drawn blue when it matches the signed-in user's city and grey
				// otherwise.
				if (detail.cityname != null && detail.cityname.equals(mApp.getUserInfo().cityname)) {
					holder.cityText.setTextColor(0xFF218DE2);
				} else {
					holder.cityText.setTextColor(0xFF888888);
				}
				holder.cityText.setText(detail.cityname + "");
				if (!StringUtils.isNullOrEmpty(detail.createtime)) {
					// The hour text takes the second space-separated token of formatDateTime, so
					// that formatted value must contain a space.
					holder.monthText.setText(StringUtils.formatDate(detail.createtime).substring(0, StringUtils.formatDate(detail.createtime).length()));
					holder.hourText.setText(StringUtils.formatDateTime(detail.createtime).split(" ")[1]);
				}
			}
			// Listeners are set again on every call because a recycled row may now show a
			// different appointment.
			holder.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.rbtn_call:
							AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-预约列表页", "点击", "打电话");
							// The number is trimmed and dialled only if something is left.
							String str = detail.exttel.toString().trim();
							if (!StringUtils.isNullOrEmpty(str)) {
								IntentUtils2.dial(context, str);
							}
							break;
					}
				}
			});

			holder.chatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.rbtn_chat:
							AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-咨询详情页", "点击", "在线聊天");
							Intent intent = new Intent(context, ChatActivity.class);
							String form = "";
							UserInfo info = mApp.getUserInfo();
							// Source "11" prefixes the name with "dl:" and source "1" with "l:";
							// other sources use the bare name, and an empty name becomes "***".
							if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
								if ("11".equals(detail.source)) {
									form = "dl:" + detail.soufunname.trim();
								} else if ("1".equals(detail.source)) {
									form = "l:" + detail.soufunname.trim();
								} else {
									form = detail.soufunname.trim();
								}
							} else {
								form = "***";
							}
							intent.putExtra("nickname", detail.realname);
							intent.putExtra("form", form);
							// The chat target is "h:" plus the signed-in user's name, and onLine
							// is always "1".
							intent.putExtra("sendtowhere", "h:" + info.soufunname);
							intent.putExtra("onLine", "1");
							startActivity(intent);
							break;
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views so recycled rows skip the lookups.
		 */
		public class ViewHolder {
			LinearLayout callChatLayout;
			RadioButton callButton;
			RadioButton chatButton;
			TextView telText, monthText, hourText, cityText, nameText;
		}
	}
}
