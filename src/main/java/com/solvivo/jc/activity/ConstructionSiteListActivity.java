/*
 * Shows a paged, pull-to-refresh list of customer appointments for the site whose id comes in the
 * launching intent, and lets the user phone or chat with each customer. onResume, pull refresh,
 * load more and the reload layer all go through loadData, which posts a "SingleGongDiReserve"
 * request. Its callback parses the total count and the rows into the static sites list and
 * switches between the loading, reload and empty-tip overlays. The fields pageIndex, showLoading,
 * totalCount and the static hasMore decide whether a response replaces or appends rows, and
 * whether load more sends another request. The nested adapter binds each row through a holder and,
 * for rows with a soufunid, builds a TelviVel message that it passes to ChatActivity.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.solvivo.jc.entity.ConstructionSite;
import com.solvivo.jc.entity.ConstructionSiteComman;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.home.widget.BaseLayout;
import com.solvivo.jc.widget.XListView;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

/***
 * 工地预约列表
 * 
 */
public class ConstructionSiteListActivity extends BaseActivity implements View.OnClickListener,
		XListView.XListViewListener {
	/** 創建的子類對象 */
	private ConstructionSiteAdapter adapter;
	/** 详情参数 */
	private ArrayList<ConstructionSite> items = new ArrayList<ConstructionSite>();
	/** 点击重新加载 */
	LinearLayout reloadLayout;
	LinearLayout contentLayout;
	RelativeLayout pageLoadingContainer;
	RelativeLayout tipLayout;
	/** 页码 */
	private int pageIndex = 1;
	/** 一页几个列表 */
	private int pageSize = 20;
	private XListView xlv_constructionsite;
	/** 没有数据图标 */
	private ImageView im_constructionsitebg;
	/** 是否显示 */
	private boolean showLoading = true;

	/** 加载进度 */
	ProgressBar loadingProgress;
	/** 工地ID */
	private String mFindid;
	private TelviVel telviVel;
	/**
	 * Public and static, so it keeps its value across instances until the next response or a
	 * failed parse changes it; onLoadMore reads it to decide whether to send a request.
	 */
	public static boolean hasMore = true;
	/**
	 * Static, so all instances share it and it outlives the activity; resetSites gives each new
	 * instance a fresh empty list in onCreate.
	 */
	private static ArrayList<ConstructionSite> sites = new ArrayList<ConstructionSite>();
	private TextView tipText;
	/**
	 * 解析后总数据
	 */
	private int totalCount = 0;

	/**
	 * Views must be found before initListeners attaches to them. The adapter starts on the empty
	 * items list, and every response later hands it sites through update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_constructionsite_layout);
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("客户预约");
		readIntentId();
		initViews();
		resetSites();
		initListeners();
		adapter = new ConstructionSiteAdapter(this, items);
		xlv_constructionsite.setAdapter(adapter);
	}

	/**
	 * The "id" extra is sent as casebuildid and also labels the call and chat analytics events.
	 */
	private void readIntentId() {
		mFindid = getIntent().getStringExtra("id");
	}

	/**
	 * Each return to the screen restarts at page 1, so the response replaces the list instead of
	 * appending to it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		loadData();
	}

	void resetSites() {
		sites = new ArrayList<ConstructionSite>();
	}

	void initListeners() {
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		xlv_constructionsite.setXListViewListener(this);
		xlv_constructionsite.setPullRefreshEnable(true);
		xlv_constructionsite.setPullLoadEnable(true);
	}

	private void initViews() {
		xlv_constructionsite = (XListView) findViewById(R.id.xlv_constructionsite);
		tipLayout = (RelativeLayout) findViewById(R.id.rl_construction_tip);
		tipText = (TextView) findViewById(R.id.tv_construction_tip);
		im_constructionsitebg = (ImageView) findViewById(R.id.im_construction_tip_bg);
		pageLoadingContainer = (RelativeLayout) findViewById(R.id.rl_construction_pageloadingContainer);
		loadingProgress = (ProgressBar) findViewById(R.id.pb_construction);
		reloadLayout = (LinearLayout) findViewById(R.id.ll_construction_clickReloadLayer);
	}

	/**
	 * Wraps the layout in a BaseLayout header and routes both header buttons' clicks to this
	 * activity.
	 */
	@Override
	protected void setView(int layoutResId) {
		baseLayout = new BaseLayout(this, layoutResId);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	/**
	 * The callback reads the pageIndex field when the response arrives, not the value it had when
	 * the request was sent.
	 */
	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "SingleGongDiReserve");
		map.put("page", pageIndex + "");
		map.put("pagesize", pageSize + "");
		map.put("casebuildid", mFindid);
		mHttpApi.request(map, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showReloadState();
				stopListRefresh();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-page overlay appears only for page 1 while showLoading is true. Pull
				// refresh and load more set it false and nothing sets it back, so after either
				// gesture even onResume loads rely on the list's own indicators.
				if (1 == pageIndex && showLoading) {
					showLoadingState();
				}
			}

			// A null body shows the reload overlay without stopping the list's header or footer. A
			// non-null body hides all overlays, parses, and then stops them. Both paths end in
			// adapter.update(sites).
			public void handleResponse(String t) {
				super.onSuccess(t);
				if (t != null) {
					hideLoadingState();
					try {
						ConstructionSiteComman csc = JsonParser2.parseBean(t, "common",
								ConstructionSiteComman.class);
						if (csc != null) {
							// TotalCount is parsed as an int; a non-numeric value throws and is
							// caught below, leaving totalCount from the previous response and the
							// list unchanged.
							totalCount = Integer.parseInt(csc.TotalCount);
						}
						LogUtils.info("message", "总数" + totalCount);
						if (totalCount > 0) {
							// With a total of 45 and pagesize 20: page 1 holds 20 rows and 45≠20,
							// so hasMore is true; page 2 appends to 40; page 3 appends to 45 and
							// still leaves hasMore true. The next load more requests page 4, and
							// since 45 > 45 fails, hasMore becomes false without appending. With a
							// total of 15, page 1 holds 15 and hasMore is false at once.
							if (pageIndex <= 1) {
								sites.clear();
								sites.addAll(JsonParser2.parseList(t, "list",
										ConstructionSite.class));
								LogUtils.info("message", "总数" + sites.size());
								adapter.notifyDataSetChanged();
								// 第一页已包含全部数据时不再加载更多
								if (totalCount == sites.size()) {
									hasMore = false;
								} else {
									hasMore = true;
								}
							} else if (totalCount > sites.size()) {
								sites.addAll(JsonParser2.parseList(t, "list",
										ConstructionSite.class));
								adapter.notifyDataSetChanged();
								hasMore = true;
							} else {
								hasMore = false;
							}

						} else {
							// A total of zero or less ends paging. Page 1 empties the list and
							// shows the empty tip, while later pages keep their rows and only show
							// a toast.
							hasMore = false;
							if (pageIndex <= 1) {
								sites.clear();
							}
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setText("暂时没有客户预约！");
							if (pageIndex > 1) {
								ToastUtils2.showToast(mContext, "已加载完！");
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						// If a later page fails to parse, the increment from onLoadMore is undone,
						// so the next load more asks for the same page again.
						if (pageIndex > 1) {
							pageIndex--;
						}
					}
					stopListRefresh();
				} else {
					showReloadState();
				}
				// Passes the static sites list to the adapter after every response, since the
				// adapter was built on items.
				adapter.update(sites);

			}
		}, true);
	}

	/**
	 * Resets to page 1 so the response replaces the list; it turns showLoading off so the
	 * full-page overlay does not cover the pulled list.
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		showLoading = false;
		loadData();

	}

	/**
	 * When hasMore is false, no request is sent; the footer is stopped and a toast says everything
	 * is loaded.
	 */
	@Override
	public void onLoadMore() {
		if (hasMore) {
			showLoading = false;
			pageIndex++;
			loadData();
		} else {
			xlv_constructionsite.stopLoadMore();
			ToastUtils2.showToast(mContext, "已加载完");
		}
	}

	/***
	 * 显示页面加载中状态
	 */
	protected void showLoadingState() {
		// Hides the tip and the reload layer and shows the progress bar inside the container.
		// Exceptions are swallowed, so a failed view change leaves the screen as it was.
		try {
			tipLayout.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/***
	 * 隐藏页面加载中状态
	 */
	protected void hideLoadingState() {

		// Clears every overlay, including the empty tip, before each non-null response is parsed.
		// The parse may show the tip again.
		try {

			tipLayout.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	/***
	 * 显示网络异常重新加载状态
	 */
	protected void showReloadState() {
		// Shows the container with the reload layer but no progress bar. Tapping the layer calls
		// loadData with the current pageIndex.
		try {
			tipLayout.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/***
	 * 停止上拉刷新和下拉加载更多
	 */
	private void stopListRefresh() {
		// Stops both the header and the footer, because either gesture may have started the
		// request.
		xlv_constructionsite.stopRefresh();
		xlv_constructionsite.stopLoadMore();
	}

	/** 布局缓存类 */
	public class ConstructionSiteHolder {

		/** 姓名 ,电话*/
		TextView nameText,telText, cityText, yearMonthText, hoursText;
		LinearLayout callChatLayout;
		/** 打电话，沟通按钮 */
		RadioButton callButton, chatButton;
		RelativeLayout timeLayout;

	}

	/** 創建的子類 */
	public class ConstructionSiteAdapter extends BaseListAdapter<ConstructionSite> {

		/**
		 * Rows are read from mValues and inflated with mInflater, both supplied by
		 * BaseListAdapter.
		 */
		public ConstructionSiteAdapter(Context context, List<ConstructionSite> list) {
			super(context, list);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ConstructionSiteHolder holder;
			// A new row inflates its layout and caches its views in the tag, and a recycled row
			// reuses that holder. Each bind must therefore set every view's text, visibility,
			// colour and listener again, which is why every branch below sets them.
			if (convertView == null) {
				holder = new ConstructionSiteHolder();
				convertView = mInflater.inflate(R.layout.constructionsite_item, null);
				holder.timeLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_constructionsit_time);
				holder.callChatLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_call_chat);
				holder.callButton = (RadioButton) convertView.findViewById(R.id.rbtn_constructioncall);
				holder.chatButton = (RadioButton) convertView.findViewById(R.id.rbtn_constructionchat);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_contructionName);
				holder.telText = (TextView) convertView.findViewById(R.id.tv_contructiontel);
				holder.cityText = (TextView) convertView.findViewById(R.id.tv_contrion_city);
				holder.yearMonthText = (TextView) convertView.findViewById(R.id.tv_time_yearMonth);
				holder.hoursText = (TextView) convertView.findViewById(R.id.tv_time_hours);
				
				convertView.setTag(holder);
			} else {

				holder = (ConstructionSiteHolder) convertView.getTag();
			}

			final ConstructionSite detail = mValues.get(position);
			LogUtils.debug("message", "detail.Source===" + position + ":" + detail.source);
			if (detail != null) {
				holder.nameText.setText(detail.linkname);
				holder.telText.setText(detail.mobile);
				// Rows in the current user's city get the selected colour, other cities gray; a null
				// city counts as another city.
				if (detail.city != null && detail.city.equals(mApp.getUserInfo2().cityname)) {
					holder.cityText.setText(detail.city);
					ColorStateList csl = getBaseContext().getResources().getColorStateList(
							R.color.color_text_selected);
					holder.cityText.setTextColor(csl);
				} else {
					holder.cityText.setText(detail.city);
					Resources resource = getBaseContext().getResources();
					ColorStateList csl = resource.getColorStateList(R.color.gray);
					holder.cityText.setTextColor(csl);
				}

				
				if (!StringUtils.isNullOrEmpty(detail.createtime)) {
					holder.timeLayout.setVisibility(View.VISIBLE);
					// Taking the substring from 0 to the string's length yields the whole
					// formatDate result. A date equal to "1901-01-01" hides the time block.
					if (StringUtils.formatDate(detail.createtime).substring(0,
							StringUtils.formatDate(detail.createtime).length()).equals("1901-01-01")) {
						holder.timeLayout.setVisibility(View.GONE);
					} else {
						holder.timeLayout.setVisibility(View.VISIBLE);
						holder.yearMonthText.setText(StringUtils.formatDate(detail.createtime)
								.substring(0, StringUtils.formatDate(detail.createtime).length()));
						// The hours text is the second space-separated token of formatDateTime's
						// result.
						holder.hoursText.setText(StringUtils.formatDateTime(detail.createtime)
								.split(" ")[1]);
					}

				} else {
					holder.timeLayout.setVisibility(View.GONE);
				}
				// 打电话
				holder.callButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the call button's id is handled, and it is the only view this
						// listener is attached to.
						switch (v.getId()) {
						case R.id.rbtn_constructioncall:
							// 打电话统计
							Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
									+ LogUtils.appVersion + "-客户预约-"
									+ mFindid, "点击", "打电话");
							// A null mobile counts as empty and is not dialled.
							String cellphone = detail.mobile == null ? "" : detail.mobile.toString().trim();
							if (!StringUtils.isNullOrEmpty(cellphone)) {
								CameraIntentUtils.callPhone(mContext, cellphone);
							}
							break;
						}
					}
				});
				// 在线沟通
				if (!StringUtils.isNullOrEmpty(detail.soufunid)) {
					// A row with a soufunid gets the chat icon, black text and a click listener
					// that opens the chat.
					Drawable myImage = getResources().getDrawable(R.drawable.appoint_chat);
					myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
					holder.chatButton.setCompoundDrawables(myImage, null, null, null);
					ColorStateList csl = getResources().getColorStateList(R.color.black);
					holder.chatButton.setTextColor(csl);
					holder.chatButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.rbtn_constructionchat:
								LogUtils.info("message", "dianjile");
								Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
										+ LogUtils.appVersion + "-客户预约-"
										+ mFindid, "点击", "在线聊天");

								// The sender is "h:" plus the logged-in user's soufunname, and the
								// same UserInfo supplies the agent fields below.
								Intent intent = new Intent(mContext, ChatActivity.class);
								UserInfo info = mApp.getUserInfo2();
								TelviVel chat = new TelviVel();
								chat.form = "h:" + info.soufunname;
								if (!StringUtils.isNullOrEmpty(detail.soufunname)) {
									// The recipient prefix depends on source: "11" gives "hl:",
									// "1" gives "dl:", and any other value gives the bare trimmed
									// name.
									if ("11".equals(detail.source)) {
										chat.sendto = "hl:" + detail.soufunname.trim();
									} else if ("1".equals(detail.source)) {
										chat.sendto = "dl:" + detail.soufunname.trim();
									} else {
										chat.sendto = detail.soufunname.trim();
									}
									chat.nickname = detail.soufunname.trim();
								} else {
									// This branch runs when soufunname is null or empty; a null
									// value is treated as empty.
									chat.sendto = "h:" + (detail.soufunname == null ? ""
											: detail.soufunname.trim());
									chat.nickname = "客户";
								}
								chat.username = chat.form;
								chat.tousername = chat.sendto;
								// For example, username "h:a" and tousername "dl:b" give the key
								// "h:a_dl:bchat_".
								chat.user_key = chat.username + "_" + chat.tousername + "chat_";
								chat.command = "chat";
								chat.type = "home";
								chat.clienttype = "phone";
								// Each tap creates a new random UUID, so every chat launch carries
								// a different messagekey.
								chat.messagekey = UUID.randomUUID().toString();
								chat.agentcity = info.cityname;
								chat.agentId = info.soufunid;
								// When getIs4s_type is "1", the agent name is the company name;
								// otherwise it is the user's real name.
								if ("1".equals(info.getIs4s_type())) {
									chat.agentname = info.companyname;
								} else {
									chat.agentname = info.realname;
								}
								intent.putExtra("chat", chat);
								startActivity(intent);
								break;
							}
						}
					});
				} else {
					// A row without a soufunid gets the other icon and gray text.
					Drawable myImage = getResources().getDrawable(R.drawable.nosoufunidchart);
					myImage.setBounds(0, 0, myImage.getMinimumWidth(), myImage.getMinimumHeight());
					holder.chatButton.setCompoundDrawables(myImage, null, null, null);
					ColorStateList csl = getResources().getColorStateList(R.color.gray);
					holder.chatButton.setTextColor(csl);
					// Clearing the listener stops a recycled row from keeping the chat action of
					// the row it showed before.
					holder.chatButton.setOnClickListener(null);
				}

			}
			return convertView;
		}

	}
}
