/*
 * Shows a paged list of customer appointments fetched from the server and lets the user phone or
 * open a chat with each customer. onResume, pull-to-refresh, the reload layer and scrolling to the
 * bottom each set pageIndex and call loadData, whose callback parses the response, merges the page
 * into the shared appointments list and redraws the adapter. A request sequence number discards
 * callbacks from superseded requests, and the static canLoadMore flag blocks load-more while a
 * request is in flight. The nested adapter binds each row and builds its call and chat actions.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.Appointment;
import com.solvivo.jc.entity.Result;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.DataHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.XListView;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

public class AppointmentActivity extends BaseActivity implements
		View.OnClickListener, XListView.XListViewListener {

	private XListView listView;
	private AppointmentAdapter adapter;
	RelativeLayout tipLayout;
	
	private TextView tipText;

	private ArrayList<Appointment> pageAppointments;

	/**
	 * Static, so it is shared by every instance; initList replaces it in each onCreate, and the
	 * adapter wraps that same list object, so page merges show up without passing a new list.
	 */
	private static ArrayList<Appointment> appointments;

	private ImageView tipImage;

	private TelviVel chat;

	/**
	 * One-based page number sent as "page"; onLoadMore advances it before the request and a
	 * failure moves it back.
	 */
	private int pageIndex = 1;

	private int pageSize = 20;

	private boolean isRefresh = true;
	private DataHelper preferenceHelper;
	/**
	 * Set false when a request starts and true again once its response is handled or it fails, so
	 * onLoadMore cannot stack requests.
	 */
	public static boolean canLoadMore = true;
	/**
	 * Each request captures the incremented value and its callbacks act only if it is still the
	 * latest; e.g. onResume sends 1, a pull-to-refresh sends 2, and a late response for 1 is
	 * dropped because 1 != 2.
	 */
	private int requestSeq;
	LinearLayout loadingLayout;
	ProgressBar progressBar;
	RelativeLayout loadingContainer;
	LinearLayout reloadLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.appointment);
		setTitle("客户预约");
		setLeft1("返回");
		preferenceHelper = new DataHelper(mContext);
		initViews();
		initList();
		initListeners();
		// Created after initList so the adapter holds the freshly created list rather than an
		// older instance's.
		adapter = new AppointmentAdapter(mContext, appointments);
		listView.setAdapter(adapter);
		EventTracker.trackPage(LogUtils.moduleName+"-"+LogUtils.appVersion+"-"+"客户预约");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first page is reloaded every time the screen becomes visible, including right after
		// onCreate.
		pageIndex = 1;
		loadData();
	}

	void initViews() {
		listView = (XListView) findViewById(R.id.xlv_appointment);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
		tipText = (TextView) findViewById(R.id.tv_tip);
		tipImage = (ImageView) findViewById(R.id.im_tip_bg);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		
	}

	void initList() {
		appointments = new ArrayList<Appointment>();
	}

	void initListeners() {
		reloadLayer.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			refresh();
			showLoading();
			break;

		default:
			break;
		}
	}

	private void loadData() {
		UserInfo user = mApp.getUserInfo2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "ReservationListForDealer");
		map.put("soufunid", user.soufunid);
		map.put("page", String.valueOf(pageIndex));
		map.put("pagesize", String.valueOf(pageSize));
		final int seq = ++requestSeq;
		mHttpApi.request(map, new AjaxCallBack() {

			@Override
			public void onSuccess(Object o) {
				if (seq != requestSeq) {
					return;
				}
				handleResponse((String) o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (seq != requestSeq) {
					return;
				}
				// Rolls back the page that failed; e.g. a failed page 3 returns pageIndex to 2, so
				// the next load-more asks for page 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				canLoadMore = true;
				stopListRefresh();
				showReloadLayer();
			}

			@Override
			public void onStart() {
				canLoadMore = false;
				super.onStart();
			}

			// Reads totalnum and currenttime from the first "common" entry, stores currenttime in
			// preferences, then parses the "list" rows; an empty common list or a non-numeric
			// count throws into the catch below.
			public void handleResponse(String result) {
				super.onSuccess(result);
				if (result != null) {
					hideLoading();
					String res = result;
					try {
						Result mResult = JsonParser2.parseList(res, "common",
								Result.class).get(0);
						String mCount = mResult.totalnum;
						preferenceHelper.putString("solvivo_home", "appointment_des",
								mResult.currenttime);
						pageAppointments = JsonParser2.parseList(res, "list",
								Appointment.class);
						if (pageAppointments != null) {
							if (!StringUtils.isEmpty(mCount)) {
								if (Integer.parseInt(mCount) > 0) {
									// Page 1 replaces the rows; later pages are appended only
									// while fewer rows are held than the total. With total 45 and
									// page size 20, after two pages 40 < 45 so page 3 is appended,
									// and further pages are skipped.
									if (pageIndex == 1) {
										tipLayout.setVisibility(View.GONE);
										appointments.clear();
										appointments.addAll(pageAppointments);
									} else if (pageIndex > 1) {
										if (!StringUtils.isEmpty(mCount)
												&& appointments.size() < Integer
														.parseInt(mCount)) {
											appointments
													.addAll(pageAppointments);
										}
										adapter.update(appointments);
									}
								}

							}else {
								tipLayout.setVisibility(View.VISIBLE);
								tipText.setText("暂时没有客户预约");
							}
						} else {
							// No rows parsed: on page 1 with a zero count the empty tip is shown,
							// its wording chosen by user type 4; on later pages a toast says
							// everything is loaded.
							if (pageIndex == 1 && Integer.parseInt(mCount) == 0) {
								tipLayout.setVisibility(View.VISIBLE);
								int typeID = Integer.parseInt(mApp.getUserInfo2().getIs4s_type());
								LogUtils.debug("fjg","fjg====="+typeID);
								if(typeID==4){
									tipText.setText("暂时没有客户预约");
								}else {
									tipText.setText("暂时没有预约，您可以刷新案例获得更多展示机会");
								}
							} else if (pageIndex > 1) {
									ToastUtils2.showToast(mContext, "已加载完");
							}
						}
						// Load-more is re-enabled once the response is handled or the request fails;
						// a null body leaves canLoadMore false until the next request's flow
						// completes, so further scroll-to-bottom pages are ignored.
						canLoadMore = true;
						stopListRefresh();
					} catch (Exception e) {
						// The empty tip appears only when nothing is displayed, so a parse error
						// on a later page keeps the rows already shown.
						if (appointments.isEmpty()) {
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setText("暂时没有客户预约");
						}
						canLoadMore = true;
						stopListRefresh();
						e.printStackTrace();
					}
				} else {
					// A null body on the first page offers the reload layer; on later pages the
					// current rows stay as they are.
					if (pageIndex == 1) {
						showReloadLayer();
						
					}
				}
				// Runs on every path, including a null body, so the list always reflects the
				// shared appointments list.
				adapter.update(appointments);
			}
		}, true);
	}

	/**
	 * Restarts from the first page; the reload layer's click handler calls this before showing the
	 * spinner.
	 */
	protected void refresh() {
		isRefresh = true;
		pageIndex = 1;
		loadData();
	}

	private void showLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		isRefresh = false;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is in flight, so pageIndex only advances when a request is
		// actually sent.
		if (canLoadMore) {
			isRefresh = false;
			pageIndex++;
			loadData();
		}
	}
	protected void showLoadingState() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Called as soon as a non-null body arrives, before parsing, so the spinner is gone even if
	 * parsing fails.
	 */
	protected void hideLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * Keeps the overlay container visible but swaps the spinner for the tap-to-reload layer, whose
	 * click runs refresh.
	 */
	protected void showReloadLayer() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
	/**
	 * Stops both the header and footer animations, since callers do not track which gesture
	 * started the request.
	 */
	private void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	/**
	 * Rows use the view-holder pattern; click listeners are reattached on every bind so they
	 * capture the row's current appointment.
	 */
	class AppointmentAdapter extends BaseListAdapter<Appointment> {

		public AppointmentAdapter(Context context, List<Appointment> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {

			ViewHolder holder;
			// A null convertView means a new row is inflated and its holder cached in the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.appointment_item, null);
				holder.llCallChat = (LinearLayout) findViewById(R.id.ll_call_chat);
				holder.rbtnCall = (RadioButton) convertView
						.findViewById(R.id.rbtn_call);
				holder.rbtnChat = (RadioButton) convertView
						.findViewById(R.id.rbtn_chat);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvTel = (TextView) convertView
						.findViewById(R.id.tv_tel);
				holder.tvTimeMonth = (TextView) convertView
						.findViewById(R.id.tv_time_month);
				holder.tvTimeHour = (TextView) convertView
						.findViewById(R.id.tv_time_hour);
				holder.tvCity = (TextView) convertView
						.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Appointment detail = mValues.get(position);
			if (detail != null) {
				holder.tvName.setText(""+detail.realname);
				holder.tvTel.setText(""+detail.exttel);
				// Appointments from the user's own city are shown in blue, others in gray;
				// a missing cityname counts as another city.
				if(detail.cityname != null && detail.cityname.equals(mApp.getUserInfo2().cityname)){
					holder.tvCity.setTextColor(0xff218de2);	
				}
				else {
					holder.tvCity.setTextColor(Color.GRAY);	
				}
				holder.tvCity.setText(""+detail.cityname);
				// The hour text is the part after the first space of the formatted time, so
				// formatTime must return a date and time separated by a space.
				if (!StringUtils.isEmpty(detail.createtime)) {
					holder.tvTimeMonth.setText(StringUtils
							.formatDate(detail.createtime).substring(
									0,
									StringUtils.formatDate(detail.createtime)
											.length()));
					holder.tvTimeHour.setText(StringUtils.formatTime(
							detail.createtime).split(" ")[1]);

				}
			}
			holder.rbtnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.rbtn_call) {
						EventTracker.trackEvent(LogUtils.moduleName+"-"+LogUtils.appVersion+"-"+"预约列表页", "点击", "打电话");
						// The number is trimmed and a call is placed only if something remains.
						String str = detail.exttel.toString().trim();
						if (!StringUtils.isEmpty(str)) {
							CameraIntentUtils.callPhone(mContext, str);
						}
					}

				}
			});
			holder.rbtnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.rbtn_chat) {
						EventTracker.trackEvent(LogUtils.moduleName+"-"+LogUtils.appVersion+"-"+"咨询详情页", "点击", "在线聊天");
						// Builds a chat descriptor passed to the chat screen as the "chat" extra,
						// with "onLine" set to "1".
						Intent intent = new Intent(mContext,
								ChatActivity.class);
						UserInfo info = mApp.getUserInfo2();
						TelviVel chat = new TelviVel();
						chat.form = "h:"+info.soufunname;
						// The chat target's prefix depends on where the appointment came from
						if (!StringUtils.isEmpty(detail.soufunname)) {
							// Source "11" gives a "dl:" prefix and "1" gives "l:", e.g. source
							// "11" with name " abc " yields "dl:abc"; an empty name falls back to
							// the "h:" prefix.
							if("11".equals(detail.source)){
								chat.sendto="dl:"+detail.soufunname.trim();
							} else if("1".equals(detail.source)){
								chat.sendto="l:"+detail.soufunname.trim();
							} else {
								chat.sendto = detail.soufunname.trim();
							}
						} else {
							chat.sendto = "h:"+(detail.soufunname == null ? "" : detail.soufunname.trim());
						}
						//来自谁的用户名
						chat.username = chat.form;
						chat.tousername = chat.sendto;
						// Joins sender and receiver; e.g. "h:x" and "l:y" give "h:x_l:ychat_".
						chat.user_key = chat.username + "_" + chat.tousername
								+ "chat_";
						chat.type = "home";
						chat.clienttype = "phone";
						chat.command = "chat";
						// Falls back to the trimmed account name when the customer's real name is
						// empty.
						chat.nickname = !StringUtils.isEmpty(detail.realname) ? detail.realname
								: detail.soufunname.trim();
						// A fresh random key is made each time a chat is opened.
						chat.messagekey = UUID.randomUUID().toString();
						chat.agentcity = info.cityname;
						chat.agentId = info.soufunid;
						// When ebs_type is "1" the company name is used as the agent name,
						// otherwise the user's real name.
						if ("1".equals(info.ebs_type)) {
							chat.agentname = info.companyname;
						} else {
							chat.agentname = info.realname;
						}
						intent.putExtra("chat", chat);
						intent.putExtra("onLine", "1");
						startActivity(intent);

					}

				}
			});

			return convertView;
		}

		/**
		 * Caches one inflated row's child views so binding avoids repeated lookups.
		 */
		public class ViewHolder {
			LinearLayout llCallChat;
			RadioButton rbtnCall;
			RadioButton rbtnChat;
			TextView tvName;
			TextView tvTel;
			TextView tvTimeMonth;
			TextView tvTimeHour;
			TextView tvCity;
		}

	}

	
}
