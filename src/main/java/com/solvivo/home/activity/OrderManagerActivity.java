/*
 * Shows a paged list of the steward's customer orders, fetched from the server as XML, in a
 * pull-to-refresh list. onResume, pull-to-refresh and a tap on the reload overlay all restart at
 * page 1, while load-more moves page_index forward. Every path runs OrderListAsyncTask, which
 * reads the shared fields page_index, progress and isStart, queries AgentApi off the main thread,
 * then parses totalcount and the order records and merges them into siteAppointlist, the list
 * behind the adapter. The static isEnd flag gates load-more: each request clears it and a usable
 * page sets it again. Each row can dial the owner, open a chat with the owner, or open the order
 * detail screen.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.telvivel.adapter.BaseListAdapter;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.home.entity.OrderList;
import com.solvivo.jc.entity.SiteResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 客户订单
 */
public class OrderManagerActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,MainActivity.OnClickRightBtnListener {
	LinearLayout clickReloadLayer;
	ProgressBar loadingProgress;
	RelativeLayout pageloadingContainer;
	LinearLayout ll_call_chat;
	RelativeLayout rl_tip;
	private ImageView im_tip_bg;
	private TextView tv_tip;
	// 列表列表控件
	private XListView xlv_appointment;
	/**
	 * Static list behind the adapter, created in initDate on each onCreate; it is cleared and
	 * refilled in place so the adapter keeps the same reference.
	 */
	private static ArrayList<OrderList> siteAppointlist;
	private ArrayList<OrderList> reslist;
	private OrderListAdapter adapter;
	/**
	 * One-based page number sent to the server: reset to 1 by onResume, onRefresh and
	 * onPageReload, incremented by onLoadMore, and decremented again when a later page comes back
	 * null.
	 */
	private int page_index = 1;
	private int pagesize = 20;
	/**
	 * Holds only the task started by onLoadMore, so onRefresh can cancel it; tasks started
	 * elsewhere are not kept here.
	 */
	private OrderListAsyncTask mTask;
	/**
	 * Read only in onPreExecute for page 1; it starts true, so the first onResume shows the
	 * full-page overlay, but after a refresh or load-more sets it false, later onResume loads do
	 * not.
	 */
	private boolean progress = true; // true控制进度条，false去掉进度条
	public static boolean isEnd = true;
	ProgressBar progress_xlv;
	/**
	 * Set by onRefresh so onPreExecute skips progress_xlv while the list's own pull indicator is
	 * showing; doInBackground clears it again.
	 */
	private boolean isStart = false;
	private boolean isable = true;
	/**
	 * totalcount from the latest parsed root element; it is not reset between responses, so a
	 * failed parse keeps the previous value.
	 */
	String mCount = null;
	// 聊天对象
	private Chat mChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.appointment);
		closeTitle();
		initView();
		initDate();
		registeListener();

		// The adapter wraps the list that initDate creates, so initDate must run before this line.
		adapter = new OrderListAdapter(this, siteAppointlist);
		xlv_appointment.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isable = true;
		rl_tip.setVisibility(View.GONE);
		page_index = 1;
		// The list is reloaded from page 1 every time the screen returns to the foreground.
		new OrderListAsyncTask().execute();
	}

	// 初始化控件
	private void initView() {
		xlv_appointment = (XListView) findViewById(R.id.xlv_appointment);
		rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		im_tip_bg = (ImageView) findViewById(R.id.im_tip_bg);
		pageloadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		loadingProgress = (ProgressBar) findViewById(R.id.progress);
		clickReloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		progress_xlv = (ProgressBar) findViewById(R.id.progress_xlv);
	}

	// 初始化参数
	private void initDate() {
		reslist = new ArrayList<OrderList>();
		siteAppointlist = new ArrayList<OrderList>();
	}

	// 注册监听者
	private void registeListener() {
		pageloadingContainer.setOnClickListener(this);
		xlv_appointment.setXListViewListener(this);
		xlv_appointment.setPullRefreshEnable(true);
		xlv_appointment.setPullLoadEnable(true);
	}

	// 点击事件
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.pageloadingContainer:
			onPageReload();
			setReloadView();
			break;
		default:
			break;
		}
	}

	// 聊天跳转，客户与业主聊天
	private void chatToOwener(OrderList detail) {
		// Builds a Chat from the current user ("h:" plus username) to the owner ("dl:" plus
		// yzsoufunname), then passes it to ChatActivity.
		ChatActivity.isFromBtConsult = true;
		Intent mIntent = new Intent(mContext, ChatActivity.class);
		UserInfo mInfo = mApp.getUserInfo();
		// This chat is a freshly built Chat, so every field copied from it below carries Chat's
		// default values.
		Chat chat = new Chat();
		mChat = new Chat();
		mChat.command = "chat";
		mChat.form = "h:" + mApp.getUserInfo().username;
		mChat.dataname = null;
		if (!StringUtils.isNullOrEmpty(detail.yzsoufunname)) {
			mChat.sendto = "dl:" + detail.yzsoufunname.trim();
			// The display name prefers ownername and falls back to the trimmed yzsoufunname.
			mChat.name = !StringUtils.isNullOrEmpty(detail.ownername) ? detail.ownername: detail.yzsoufunname.trim();
		} else {
			mChat.sendto = "***";
			mChat.name = "客户";
		}
		mChat.username = mChat.form;
		mChat.tousername = mChat.sendto;

		mChat.message = "";

		mChat.type = "home";
		mChat.clienttype = "phone";
		mChat.sendtime = Tools.getDate();
		mChat.messagetime = mChat.sendtime;
		mChat.datetime = Tools.getDateTime(mChat.sendtime);
		mChat.state = "0";

		// Key for the local conversation; for example username "h:abc" and sendto "dl:xyz" give
		// "h:abc_dl:xyzchat_".
		mChat.user_key = mChat.username + "_" + mChat.sendto + "chat_";
		mChat.newcount = 0;
		mChat.isComMsg = 0;

		mChat.ip = chat.ip;
		mChat.typeid = chat.typeid;
		mChat.port = chat.port;
		mChat.City = chat.City;
		mChat.business_id = chat.business_id;
		mChat.token = chat.token;
		mChat.projname = chat.projname;
		mChat.projinfo = chat.projinfo;
		mChat.housetype = chat.housetype;

		// A user whose type is "1" shows companyname as agentname; any other type shows realname.
		if ("1".equals(mInfo.type)) {
			mChat.agentname = mInfo.companyname;
		} else {
			mChat.agentname = mInfo.realname;
		}

		mChat.agentcity = mApp.getUserInfo().city;

		mChat.agentId = mApp.getUserInfo().agentid;
		mChat.saleorLease = chat.housetype;
		mChat.shopType = chat.shopType;

		mChat.shopID = chat.shopID;
		mChat.msgPageName = chat.msgPageName;
		mChat.mallName = chat.mallName;

		mChat.msgContent = mChat.message;
		mChat.housetitle = chat.housetitle;
		mChat.comarea = chat.comarea;
		mChat.houseprice = chat.houseprice;
		mChat.housecity = chat.housecity;

		mChat.purpose = chat.purpose;
		mChat.messagekey = UUID.randomUUID().toString();
		mChat.falg = chat.falg;

		// If the local chat database already holds entries under this user_key, the last entry in
		// the returned list replaces the freshly built object, so ChatActivity receives the stored
		// record.
		if (new ChatDbManager(mContext).getChatList(mChat.user_key, 10000).size() > 0) {
			mChat = new ChatDbManager(mContext).getChatList(mChat.user_key,10000).get(
							new ChatDbManager(mContext).getChatList(mChat.user_key, 10000).size() - 1);
		}
		mIntent.putExtra("message", mChat);
		startActivity(mIntent);
	}

	@Override
	public void handlerRightBtn() {
	}
	@Override
	public void handlerRightBtn2() {
	}
	// 刷新
	@Override
	public void onRefresh() {
		// Cancelling the pending load-more task stops its page from being merged after the reset
		// to page 1.
		if (mTask != null) {
			mTask.cancel(true);
		}
		page_index = 1;
		progress = false;
		isStart = true;
		new OrderListAsyncTask().execute();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// onPreExecute clears isEnd, so a second load-more swipe during a running request is
		// ignored.
		if (isEnd) {
			progress = false;
			page_index++;
			mTask = new OrderListAsyncTask();
			mTask.execute();
		}
	}

	/**
	 * Runs when the error overlay is tapped: a page-1 reload with the full-page progress shown.
	 */
	protected void onPageReload() {
		progress = true;
		page_index = 1;
		new OrderListAsyncTask().execute();
	}

	/** 点击重新加载的样式 */
	private void setReloadView() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 重新加载之前或者逻辑加载之前的样式处理 */
	protected void onPageLoadBefore() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			pageloadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/** 重新加载数据之后，处理成功之后的页面样式 */
	protected void onPageLoadSuccess() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageloadingContainer.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/** 加载失败后的显示样式 */
	protected void onPageLoadError() {
		// Shows the reload layer inside the overlay; tapping it goes through onClick to
		// onPageReload.
		try {
			pageloadingContainer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Ends both pull indicators, whichever one started the request.
	 */
	private void onLoad() {
		xlv_appointment.stopRefresh();
		xlv_appointment.stopLoadMore();
	}

	// 异步加载
	private class OrderListAsyncTask extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isEnd = false;
			// Only a first-page load with progress set shows the full-page overlay; refresh and
			// load-more rely on the list's own indicators.
			if (1 == page_index && progress) {
				onPageLoadBefore();

			}
			if (!isStart) {
				progress_xlv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			isStart = false;
			UserInfo user = mApp.getUserInfo();// 管家信息
			Map<String, String> map = new HashMap<String, String>();
			String getResult = null;
			map.put("messagename",
					"GjOrderList");// 接口名
			map.put("gjSolvivoId", user.soufunid);// 管家id
			map.put("page", String.valueOf(page_index));
			map.put("pagesize", String.valueOf(pagesize));
			try {
				// Any exception leaves getResult null, which onPostExecute treats as a failed
				// load.
				getResult = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progress_xlv.setVisibility(View.GONE);
			// The overlay is hidden before the result is checked; the null-result branch on page 1
			// shows it again through onPageLoadError.
			onPageLoadSuccess();
			if (result != null) {
				String res = (String) result;
				try {
					// The first root element carries totalcount; the order elements are parsed
					// separately below.
					SiteResult mResult = XmlParserManager.getBeanList(res,
							"root", SiteResult.class).get(0);
					mCount = mResult.totalcount;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					reslist = XmlParserManager.getBeanList(res, "order",
							OrderList.class);
				} catch (Exception e) {
					e.printStackTrace();
					reslist = null;
				}
				if (mCount != null) {// count!=null
					if (reslist != null) {// 相应数据
						if (Integer.parseInt(mCount) > 0) {// count>0
							// Page 1 replaces the contents, so a refresh never keeps stale rows.
							if (page_index == 1) {
								siteAppointlist.clear();
								siteAppointlist.addAll(reslist);
							} else if (page_index > 1) {
								// Later pages are appended only while the list is shorter than
								// totalcount; with totalcount 45 and pagesize 20, page 3 arrives
								// at 40 rows and takes the list to 45, and any further page is
								// dropped.
								if (!StringUtils.isNullOrEmpty(mCount)
										&& siteAppointlist.size() < Integer
												.parseInt(mCount)) {
									siteAppointlist.addAll(reslist);
								}
								adapter.update(siteAppointlist);
							}
							// isEnd true means another page may follow; onLoadMore only requests a
							// page while it is true, and onPreExecute clears it for the duration
							// of each request.
							isEnd = true;
						} else {// count=0,无相应数据

							// totalcount 0 with a parsed list leaves isEnd false, so load-more
							// stays off until a later response sets it again; pull-to-refresh does
							// not check isEnd.
							isEnd = false;
						}
					} else {// 没有相应数据
						// No order records: on page 1 with totalcount 0 the empty tip is shown; on
						// a later page a "loaded all" toast appears and isEnd stays false.
						if (page_index == 1
								&& Integer.parseInt(mCount) == 0) {
							rl_tip.setVisibility(View.VISIBLE);
							if (siteAppointlist.size() > 0) {
								siteAppointlist.clear();
							}
							// The tip text appears only for users whose type parses to 6; for
							// other types it is blank.
							if(Integer.parseInt(mApp.getUserInfo().type)==6)
							{
								tv_tip.setText("当前无订单");
							}
							else{
								tv_tip.setText("");
							}
						} else if (page_index > 1) {
							Utils.toast(mContext, "已加载完");
						}
					}
				}
				onLoad();
			} else {// result == null
				onLoad();
				// A failed first page clears the list and shows the error overlay.
				if (page_index == 1) {
					if (siteAppointlist.size() > 0) {
						siteAppointlist.clear();
					}
					onPageLoadError();
				} else {
					// A failed later page restores the page number and re-enables load-more; if
					// page 3 fails, page_index returns to 2 and the next swipe requests page 3
					// again.
					page_index--;
					isEnd = true;
				}
			}
			// The adapter is refreshed on every path, including after clears.
			adapter.update(siteAppointlist);
		}
	}

	// 订单列表适配器
	private class OrderListAdapter extends BaseListAdapter<OrderList> {

		public OrderListAdapter(Context context, List<OrderList> values) {
			super(context, values);
		}

		/**
		 * Reuses rows through a HolderView stored in the view tag, then binds the order at this
		 * position.
		 */
		@Override
		protected View getItemView(View convertView, int position) {
			HolderView hv;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.ordermanager_item, null);
				hv = new HolderView(convertView);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}
			final OrderList detail = mValues.get(position);
			if (detail != null) {
				hv.tv_owenername.setText(detail.ownername);
				hv.tv_owenerphone.setText(detail.ownerphone);
				// Both branches set the color, since a recycled row would otherwise keep the
				// previous order's background; issend "0" gets gray.
				if ("0".equals(detail.issend)) {
					hv.ll_ordermanager.setBackgroundColor(getResources().getColor(
							R.color.gray_background));
				}else{
					hv.ll_ordermanager.setBackgroundColor(Color.WHITE);
				}
				hv.tv_orderstate.setText(detail.orderstatename);
				hv.tv_followstate.setText(detail.followstate);
				// Listeners are set again on every bind so that a recycled row acts on its current
				// order rather than an earlier one.
				hv.rbtn_call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A null ownerphone is treated as empty, so no call is made.
						String str = detail.ownerphone == null ? null : detail.ownerphone.toString().trim();
						if (!StringUtils.isNullOrEmpty(str)) {
							IntentUtils.dialPhone(mContext, str);
						}

					}
				});
				hv.rbtn_chat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chatToOwener(detail);

					}
				});
				// Tapping the row opens the detail screen, passing orderid as "orderId".
				hv.ll_order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderManagerActivity.this,
								ButlerOrderDetalActivity.class);
						intent.putExtra("orderId", detail.orderid);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		/**
		 * Looks up each child view once per inflated row, so that binding a row does no repeated
		 * lookups.
		 */
		class HolderView {
			public HolderView(View v) {
				ll_order = (LinearLayout) v.findViewById(R.id.ll_order);
				ll_ordermanager = (LinearLayout) v.findViewById(R.id.ll_ordermanager);
				tv_owenername = (TextView) v.findViewById(R.id.tv_owenername);
				tv_owenerphone = (TextView) v.findViewById(R.id.tv_owenerphone);
				tv_orderstate = (TextView) v.findViewById(R.id.tv_orderstate);
				tv_followstate = (TextView) v.findViewById(R.id.tv_followstate);
				rbtn_call = (RadioButton) v.findViewById(R.id.rbtn_call);
				rbtn_chat = (RadioButton) v.findViewById(R.id.rbtn_chat);
			}

			LinearLayout ll_order, ll_ordermanager;
			TextView tv_owenername, tv_owenerphone, tv_orderstate,
					tv_followstate;
			RadioButton rbtn_call, rbtn_chat;
		}
	}
}
