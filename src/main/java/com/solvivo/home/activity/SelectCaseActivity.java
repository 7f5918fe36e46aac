/*
 * Lists the cases loaded for the logged-in user, lets one be picked, and recommends it against the
 * bid passed in the intent. Sending posts a TouGao request first. A reply whose result contains 成功
 * updates bidInfo and picUrl, and then messageHandler runs a chain of chat messages: an image chat
 * when a picture URL came back, then the greeting text, then ConsultDetailActivity opens. Each
 * chat is built into pendingChat by buildChatMessage, written to the chat service socket by
 * sendChat, and stored after the three-second SendChatTask delay. processingDialog, pendingChat,
 * selectedCases and checkedStates are shared along this chain, and static flags carry load and
 * exit state.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Case;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.BitmapUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Also handles pull-to-refresh from the XListView, and its onClick serves the header back area and
 * the reload layer registered in setListeners.
 */
public class SelectCaseActivity extends BaseActivity implements
		View.OnClickListener, XListView.OnXListViewListener {
	// 控件
	private Button sendButton;
	private XListView caseListView;
	private TextView emptyView;
	private CaseListAdapter caseAdapter;
	private ChatDbManager chatDbManager;
	// end 控件

	// 数据
	private String chatUserKey;
	private Chat lastSentChat;
	// 分页
	private int pageNumber = 1, pageSize = 20;
	/**
	 * When false, onPreExecute of a first-page load skips the full-screen loading view;
	 * pull-to-refresh sets it false so a refresh does not cover the list.
	 */
	private boolean showProgress = true;
	private Bid bidInfo = new Bid();
	private ArrayList<Case> caseList = new ArrayList<Case>();
	// end 数据

	// 静态数据
	public static boolean shouldFinish, canLoad = true, loadFailed = false;
	public static int loadState = 0;
	/**
	 * Text of the plain chat sent after a successful submit, whether or not an image chat went
	 * first.
	 */
	String greetingMessage = "您好，我在优家平台收到您的装修需求，为您提供一套装修案例参考，期待您的回复。";
	// 私聊信息
	public Chat pendingChat;

	/**
	 * Picture URL from the last successful submit reply; it becomes the message text of the image
	 * chat.
	 */
	String picUrl = "";
	/**
	 * Created on the first send and reused after that. The submit's error branches and the send of
	 * the final "chat" message dismiss it, so it stays up across the image and greeting sends.
	 */
	private Dialog processingDialog = null;
	/**
	 * Holds at most one case, because a row click either removes that row's case or clears the
	 * list and adds it; submitSelectedCase reads element 0.
	 */
	List<Case> selectedCases = new ArrayList<Case>();// 存储选中的案例
	/**
	 * Keys are list positions as strings ("0", "1", ...). getView unboxes the value for its
	 * position, so every shown position needs an entry; CaseListTask sets each loaded position to
	 * false.
	 */
	HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();// 存储每项选中的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_case);
		setHeaderTitle("选择案例");
		setLeft1("返回");

		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}
		
		
		findViews();
		setListeners();
		// bidInfo is read later by buildChatMessage and submitSelectedCase, so the intent must
		// carry bidWanted.
		bidInfo = (Bid) getIntent().getSerializableExtra("bidWanted");
		// The adapter wraps caseList itself, so changes to that list show after updateList or
		// notifyDataSetChanged.
		caseAdapter = new CaseListAdapter(mContext, caseList);
		caseListView.setAdapter(caseAdapter);
		// The first load runs with pageNumber 1 and showProgress true, so the full-screen loading
		// view appears.
		new CaseListTask().execute();

	}

	public void findViews() {
		sendButton = (Button) findViewById(R.id.btn_send);
		caseListView = (XListView) findViewById(R.id.xlv_select_case);
		// These three loading views are fields declared at the end of the class and are switched
		// together by the load-state helpers below.
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
		emptyView = (TextView) findViewById(R.id.tv_nodata);
	}

	public void setListeners() {
		sendButton.setOnClickListener(this);
		caseListView.setXListViewListener(this);
		caseListView.setPullRefreshEnable(true);
		caseListView.setPullLoadEnable(false);
		baseLayout.ll_header_left.setOnClickListener(this);
		reloadLayout.setOnClickListener(this);
	}

	/**
	 * Back to page 1 with full-screen progress, so the result replaces the list and clears the
	 * selection.
	 */
	protected void reload() {
		pageNumber = 1;
		showProgress = true;
		new CaseListTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.ll_header_left:
			// onResume clears this static exit flag again if the screen comes back.
			shouldFinish = true;
			finish();
			break;
		case R.id.clickReloadLayer:
			reload();
			showLoadingView();
			break;
		case R.id.btn_send:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-"
					+ "选择案例", "点击", "确定发送");
			// Sending needs a picked case, because submitSelectedCase reads element 0 without
			// checking.
			if (selectedCases == null || selectedCases.size() == 0) {
				ToastUtils.showToast(mContext, "请选择您要推荐的案例！");
			} else {
				submitSelectedCase();
			}
			break;
		}
	}

	/**
	 * Each row shows a checked or unchecked mark from checkedStates and toggles a single selection
	 * on click.
	 */
	class CaseListAdapter extends BaseListAdapter2<Case> {
		public CaseListAdapter(Context mContext, List<Case> mValues) {
			super(mContext, mValues);
		}

		public class ViewHolder {
			public TextView nameText, hitsText, roomText, timeText;
			public ImageView checkImage, picImage, fxImage;
			public Button firstButton, secondButton, thirdButton, fourthButton, cancelButton;
			public View rootView;
		}

		@Override
		protected View getView(View convertView, final int position) {
			ViewHolder viewHolder = null;
			// The first use inflates the row and caches its views in a holder on the tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tuijianhouse_item, null);
				viewHolder.checkImage = (ImageView) convertView
						.findViewById(R.id.cb_ckeck);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.picImage = (ImageView) convertView.findViewById(R.id.iv_pic);
				viewHolder.fxImage = (ImageView) convertView.findViewById(R.id.iv_fx);
				viewHolder.hitsText = (TextView) convertView.findViewById(R.id.tv_hits);

				viewHolder.roomText = (TextView) convertView
						.findViewById(R.id.tv_room);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);

				viewHolder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final Case caseInfo = values.get(position);
			viewHolder.nameText.setText("" + caseInfo.casename);
			viewHolder.roomText.setText(caseInfo.realestate);
			viewHolder.timeText.setText(buildSummary(caseInfo));
			// A fresh listener per bind captures this row's position and case. Clicking the
			// selected row clears every mark and drops its case; clicking another row marks only
			// that row and makes its case the sole selection. Example: rows 0..2 with row 1
			// selected, then a click on row 2 gives {0:false, 1:false, 2:true} and selectedCases
			// [case 2].
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isSelect = checkedStates.get("" + position);
					if (isSelect) {
						checkedStates.clear();
						for (int i = 0; i < values.size(); i++) {
							checkedStates.put("" + i, false);
						}
						selectedCases.remove(caseInfo);
					} else {
						checkedStates.clear();
						selectedCases.clear();
						for (int i = 0; i < values.size(); i++) {
							if (i == position) {
								checkedStates.put("" + i, true);
							} else {
								checkedStates.put("" + i, false);
							}
						}
						selectedCases.add(caseInfo);
					}
					// Redraws all rows so each mark follows the new states.
					notifyDataSetChanged();
				}
			});

			boolean isSelect = checkedStates.get("" + position);
			if (isSelect) {
				viewHolder.checkImage.setBackgroundResource(R.drawable.checked);
			} else {
				viewHolder.checkImage.setBackgroundResource(R.drawable.enckecked);
			}
			return convertView;
		}

		/**
		 * Joins room name, area and budget with spaces, skipping null or empty ones, then appends
		 * the weekly click count as 点击N次; trim drops the trailing space when the count is missing.
		 * Example: "三室", empty area, "10万", weekhit "5" gives "三室 10万 点击5次".
		 */
		private String buildSummary(final Case c) {
			final StringBuffer sb = new StringBuffer();
			if (!StringUtils.isNullOrEmpty(c.caseroomname)) {
				sb.append(c.caseroomname + " ");
			}
			if (!StringUtils.isNullOrEmpty(c.area)) {
				sb.append(c.area + " ");
			}
			if (!StringUtils.isNullOrEmpty(c.yusuan)) {
				sb.append(c.yusuan + " ");
			}
			if (!StringUtils.isNullOrEmpty(c.weekhit)) {
				sb.append("点击" + c.weekhit + "次");
			}
			return sb.toString().trim();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		shouldFinish = false;
		// If the consult screen set backPressed, this screen closes too; the flag is cleared so
		// the next instance is not closed on resume.
		if (ConsultDetailActivity.backPressed) {
			finish();
			shouldFinish = true;
			ConsultDetailActivity.backPressed = false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the same static exit flag as the header back button.
		shouldFinish = true;
		finish();
	}

	/**
	 * Ends both list indicators once a response has been handled.
	 */
	private void stopRefreshing() {
		caseListView.stopRefresh();
		caseListView.stopLoadMore();
	}

	protected void loadStart() {
		// Any exception from these view calls is swallowed and leaves the views as they were; the
		// three helpers below work the same way.
		try {
			reloadLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void loadSuccess() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the container with the tap-to-reload prompt; tapping it calls reload.
	 */
	protected void showReloadLayer() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	private void showLoadingView() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	/**
	 * Reloads page 1 without the full-screen progress; the result replaces caseList and clears any
	 * selection.
	 */
	@Override
	public void onRefresh() {
		pageNumber = 1;
		showProgress = false;
		new CaseListTask().execute();
	}

	/**
	 * canLoad blocks a second request while one runs, because doInBackground clears it. After a
	 * failed page the number is kept so that page is asked for again. Example: page 2 fails,
	 * loadFailed becomes true, and the next call stays on page 2.
	 */
	@Override
	public void onLoadMore() {
		if (canLoad) {
			if (!loadFailed) {
				pageNumber++;
			}
			new CaseListTask().execute();
		}
	}

	/**
	 * Loads cases on a background thread and merges them into caseList on the UI thread;
	 * pageNumber decides between replacing and appending.
	 */
	private final class CaseListTask extends
			AsyncTask<String, Void, Object> {
		private Exception exception;
		private boolean skipLoad;

		@Override
		protected Object doInBackground(String... values) {
			// onPostExecute sets this back only after a non-empty result or a failed later page;
			// an empty or failed first page leaves it false.
			SelectCaseActivity.canLoad = false;
			QueryResult<Case> result = null;
			if (!skipLoad) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("messagename", "CaseSearch");
					params.put("solvivoId", mApp.getUserInfo().soufunid);
					result = ApiClient.requestQueryResult(params,"case", Case.class);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure leaves result null, which onPostExecute treats as a load error.
					exception = e;
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// The full-screen loading view appears here only for a first-page load with
			// showProgress set.
			if (1 == pageNumber) {
				if (showProgress) {
					loadStart();
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				loadSuccess();
				QueryResult<Case> qr = (QueryResult<Case>) result;
				try {
					if (qr.getList().size() > 0) {
						// The first page replaces the list and the selection, and resets each
						// loaded position to unchecked so getView finds an entry for every row.
						if (1 == pageNumber) {
							caseList.clear();
							selectedCases.clear();
							caseList.addAll(qr.getList());
							LogUtils.info("cj", qr.count+"  "+caseList.get(0).toString());
							for (int i = 0; i < qr.getList().size(); i++) {
								checkedStates.put("" + i, false);
							}
						} else if (pageNumber > 1) {
							// Later pages are appended only while the list is shorter than the
							// server count. Example: count "30" with 20 rows loaded appends; count
							// "20" does not. New positions from the old size onward start
							// unchecked.
							if (!StringUtils.isNullOrEmpty(qr.count)
									&& caseList.size() < Integer
											.parseInt(qr.count)) {
								int start = caseList.size();
								caseList.addAll(qr.getList());
								for (int i = start; i < caseList.size(); i++) {
									checkedStates.put("" + i, false);
								}
							}
							caseAdapter.updateList(caseList);
						}

						// A non-empty page re-enables loading, hides the no-data text and makes
						// the send button active.
						canLoad = true;
						loadFailed = false;
						emptyView.setVisibility(View.GONE);
						sendButton.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.btn_bg));
						sendButton.setClickable(true);
					} else {
						// An empty first page shows the no-data text, greys out and disables send,
						// and empties the list.
						if (pageNumber == 1) {
							emptyView.setVisibility(View.VISIBLE);
							sendButton
									.setBackgroundDrawable(mContext.getResources()
											.getDrawable(
													R.drawable.btn_bg_grey));
							sendButton.setClickable(false);
							caseList.clear();
							caseAdapter.updateList(caseList);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopRefreshing();
			} else {
				// With no result, the first page shows the reload layer; a later page sets
				// loadFailed so the next load asks for the same page again.
				if (pageNumber == 1) {
					showReloadLayer();
				} else if (pageNumber > 1) {
					ToastUtils.showToast(mContext,
							"加载数据失败");
					loadFailed = true;
					canLoad = true;
				}
			}
			// The adapter is refreshed on every outcome.
			caseAdapter.updateList(caseList);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			skipLoad = true;
		}
	}

	/**
	 * Fills pendingChat from the logged-in user, bidInfo and a fresh Chat, then sends it. command
	 * defaults to "chat"; "img" marks an image chat whose dataname is the local file path. The
	 * sender is "h:" plus the user name; the recipient is "hl:" plus the bid's name when source is
	 * "11", otherwise "dl:". Example: sender "me", bid name "abc", source "11" gives sendto
	 * "hl:abc" and user_key "h:me_hl:abcchat_".
	 */
	private void buildChatMessage(final String message,
			final String command, final String dataname) {
		// chat is newly made, so the fields copied from it below carry whatever a new Chat holds
		// by default.
		Chat chat = new Chat();
		UserInfo user = mApp.getUserInfo();
		pendingChat = new Chat();
		if (!StringUtils.isNullOrEmpty(command)) {
			pendingChat.command = command;
		} else {
			pendingChat.command = "chat";
		}
		String form = "h:" + mApp.getUserInfo().soufunname;
		pendingChat.form = form;
			pendingChat.dataname = dataname;
		LogUtils.debug("message", ":优家客户端soufunname:" + bidInfo.soufunname);
		if (!StringUtils.isNullOrEmpty(bidInfo.soufunname)) {
			if ("11".equals(bidInfo.source)) {
				pendingChat.sendto = "hl:" + bidInfo.soufunname;
			} else if ("1".equals(bidInfo.source)) {
				pendingChat.sendto = "dl:" + bidInfo.soufunname;
			} else {
				pendingChat.sendto = "dl:" + bidInfo.soufunname;
			}
		} else {
			pendingChat.sendto = "dl:" + bidInfo.soufunname;
		}
		LogUtils.debug("message", "案例发给sendto==" + pendingChat.sendto);
		pendingChat.username = form;
		pendingChat.tousername = pendingChat.sendto;
		pendingChat.message = message;
		pendingChat.type = "home";
		pendingChat.clienttype = "phone";
		pendingChat.sendtime = Tools.getDate();
		pendingChat.messagetime = pendingChat.sendtime;
		pendingChat.datetime = Tools.getDateTime(pendingChat.sendtime);
		pendingChat.state = "0";
		pendingChat.user_key = pendingChat.username + "_" + pendingChat.sendto + "chat_";
		chatUserKey = pendingChat.user_key;
		pendingChat.newcount = 0;
		pendingChat.isComMsg = 0;
		pendingChat.ip = chat.ip;
		pendingChat.typeid = chat.typeid;
		pendingChat.port = chat.port;
		pendingChat.City = chat.City;
		pendingChat.business_id = chat.business_id;
		pendingChat.token = chat.token;
		pendingChat.projname = chat.projname;
		pendingChat.projinfo = chat.projinfo;
		pendingChat.housetype = "yingbiao";
		if (!StringUtils.isNullOrEmpty(bidInfo.soufunname)) {
			pendingChat.name =  bidInfo.soufunname;
		} else {
			pendingChat.name = "";
		}
		// The agent name is the company name when is4s_type is "1", otherwise the user's real
		// name.
		if ("1".equals(user.is4s_type)) {
			pendingChat.agentname = user.companyname;
		} else {
			pendingChat.agentname = user.realname;
		}
		pendingChat.agentcity = mApp.getUserInfo().cityname;
		pendingChat.agentId = mApp.getUserInfo().soufunid;
		pendingChat.saleorLease = chat.housetype;
		pendingChat.shopType = chat.shopType;
		pendingChat.shopID = chat.shopID;
		pendingChat.msgPageName = chat.msgPageName;
		pendingChat.mallName = chat.mallName;
		pendingChat.msgContent = pendingChat.message;
		pendingChat.housetitle = chat.housetitle;
		pendingChat.comarea = chat.comarea;
		pendingChat.houseprice = chat.houseprice;
		pendingChat.housecity = chat.housecity;
		
		pendingChat.purpose = chat.purpose;
		// A random UUID gives each sent chat its own messagekey.
		pendingChat.messagekey = UUID.randomUUID().toString();
		pendingChat.falg  = "0";
		LogUtils.debug("cj", pendingChat.name+" 222 "+pendingChat.tousername);
		// Image chats get messagetype "imgMessage" and an empty falg; onChatSent checks this
		// messagetype to send the greeting next.
		if ("img".equals(pendingChat.command)) {
			pendingChat.messagetype = "imgMessage";
			pendingChat.dataname = dataname;
			pendingChat.falg  = "";
		} else {
			pendingChat.messagetype = "";
		}
		sendChat(pendingChat);
	}

	/**
	 * Copies the chat fields into a map, writes it as JSON to the chat service client, then starts
	 * SendChatTask. If the send fails, the dialog is dismissed, a timeout toast shows and the
	 * chain stops.
	 */
	public void sendChat(final Chat chat) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("command", chat.command);
		params.put("form", chat.form);
		params.put("sendto", chat.sendto);
		params.put("clienttype", chat.clienttype);
		params.put("message", chat.message);
		params.put("type", chat.type);
		params.put("business_id", chat.business_id);
		params.put("token", chat.token);
		params.put("projname", chat.projname);
		params.put("projinfo", chat.projinfo);
		params.put("housetype", chat.housetype);
		params.put("housecity", chat.housecity);
		params.put("houseid", chat.houseid);
		params.put("name", chat.name);
		params.put("customerId", chat.customerId);
		params.put("agentname", chat.agentname);
		params.put("agentId", chat.agentId);
		params.put("agentcity", chat.agentcity);
		params.put("saleorLease", chat.saleorLease);
		params.put("shopType", chat.shopType);
		params.put("shopID", chat.shopID);
		params.put("msgPageName", chat.msgPageName);
		params.put("mallName", chat.mallName);
		params.put("msgContent", chat.msgContent);
		params.put("messagekey",chat.messagekey);
		try{
			// The message is sent over the chat service socket. A failure here ends the flow
			// before the delayed step.
			TelviVel_ChatService.client.send(Tools.getJsonForMap(params));
		} catch(Exception e){
			e.printStackTrace();
			if (processingDialog != null) {
				processingDialog.dismiss();
			}
			ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
			return;
		}
		LogUtils.debug("message", "发送" );
		new SendChatTask().execute();
	}
	

	/**
	 * Waits three seconds off the UI thread, then on the UI thread stores pendingChat and picks
	 * the next step of the chain.
	 */
	public class SendChatTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return waitBeforeSend();
		}

		@Override
		protected void onPostExecute(Object result) {
			onChatSent((Void) result);
		}

		protected Void waitBeforeSend(Void... params) {
			// 等待三秒后再处理发送结果
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Called from onPostExecute after the delay. Marks falg "1" and inserts pendingChat into
		 * the chat database. An image chat then posts message 1 to send the greeting; a "chat"
		 * command posts message 2 to open the consult screen. The next chat is built only after
		 * this runs, so pendingChat is not replaced before it is stored.
		 */
		protected void onChatSent(Void result) {
			if (processingDialog != null && "chat".equals(pendingChat.command)) {
				processingDialog.dismiss();
			}
			super.onPostExecute(result);
			LogUtils.debug("chat", "发送判断");
			pendingChat.falg = "1";
			chatDbManager.insert(pendingChat);
			LogUtils.debug("cj", "聊天发送成功");
			lastSentChat = pendingChat;
			// These == checks hold because messagetype and command were assigned from the same
			// string literals in buildChatMessage, and equal literals share one instance.
			if (pendingChat.messagetype == "imgMessage") {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							Message msg = messageHandler.obtainMessage();   
							msg.what = 1;   
							messageHandler.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}).start();
			}
			
			if (pendingChat.command == "chat") {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							Message msg = messageHandler.obtainMessage();   
							msg.what = 2;   
							messageHandler.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so every case runs on the UI thread, even when
	 * posted from the worker threads. Message 0 carries a downloaded bitmap, 1 sends the greeting,
	 * and 2 opens ConsultDetailActivity.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case 0:
				// A null bitmap (download failed) sends only the greeting text.
				Bitmap b = (Bitmap)msg.obj;
					if(b != null){
						LogUtils.info("msg", "success");
						// Saves the bitmap as a JPEG at quality 90 in the chat small-image cache.
						// That path becomes the image chat's dataname and picUrl its text; the
						// chat is sent even if writing the file fails.
						String cImgName = ChatFileCacheManager.getInstance().createImgFile();
						String cImgFilePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + cImgName;
						LogUtils.debug("cj", cImgFilePath);
						FileOutputStream fos = null;
						try { 
							fos = new FileOutputStream(cImgFilePath); 
							if (b != null) 
							b.compress(Bitmap.CompressFormat.JPEG, 90, fos); 
							fos.flush(); 
						} catch (Exception e) { 
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
					}
						buildChatMessage(picUrl, "img", cImgFilePath);
				} else {
					buildChatMessage(greetingMessage, null, null);
				}
				
				break;
			case 1:
				Case caeInfo = selectedCases.get(0);
				String content = "优家平台为您推荐了您可能感兴趣的设计方案："+caeInfo.area+caeInfo.casestyle+caeInfo.caseroomname+"的设计方案。"+caeInfo.yusuan+"。如有兴趣，可直接沟通详细需求。";
				// Sends the fixed greeting as a plain chat, whose stored callback then posts
				// message 2.
				buildChatMessage(greetingMessage, null, null);
				break;
			case 2:
				// Passes the bid and the chat just sent to the consult screen; when the user backs
				// out of it, onResume closes this screen.
				Intent intent = new Intent(mContext, ConsultDetailActivity.class);
				intent.putExtra("bidWanted", bidInfo);
				intent.putExtra("cBid", pendingChat);
				startActivity(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	//投稿
	public void submitSelectedCase() {
		// Shows the wait dialog, then posts TouGao with the bid's taskid, the selected case's
		// caseno and the user's id.
		if(processingDialog == null){
			processingDialog = ToastUtils.showProgressDialog(mContext,
					"正在处理，请等待...");
		} else {
			processingDialog.show();
		}
		final Case caseSended = selectedCases.get(0);
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("messagename", "TouGao");
		// 必要参数
		pairs.put("mobiletype", "1");
		pairs.put("taskid", bidInfo.taskid);
		pairs.put("caseid", caseSended.caseno);
		pairs.put("soufunid", mApp.getUserInfo().soufunid);
		
		LogUtils.debug("message", "参数===messagename=getMyMarkedSend"+"caseid"+caseSended.caseno+"taskid"+bidInfo.taskid);
		// The reply is parsed: a non-empty message field is shown as an error. Otherwise the first
		// "task" entry decides, and only a result containing 成功 continues the chain.
		mHttpApi.post(pairs, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResult((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				processingDialog.dismiss();
				ToastUtils.showToast(mContext,
						"网络连接超时，请稍后再试！");
			}

			public void handleResult(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						Result mResult = JsonParser2.parseObject(t, Result.class);
						if (mResult == null
								|| StringUtils.isNullOrEmpty(mResult.message)) {
							try {
								//对返回的数据进行解析
								Bid bidDetail = JsonParser2
										.parseList(t, "task", Bid.class).get(0);
								if (bidDetail != null) {
									LogUtils.info("cj", bidDetail.result);
									if (bidDetail.result.contains("成功")) {
										// The reply's fields overwrite bidInfo, which later goes
										// to the consult screen.
										bidInfo.pic = bidDetail.pic;
										bidInfo.caseid = bidDetail.caseid;
										bidInfo.taskid = bidDetail.taskid;
										bidInfo.username = bidDetail.username;
										bidInfo.mobile = bidDetail.mobile;
										bidInfo.email = bidDetail.email;
										bidInfo.estatename = bidDetail.estatename;
										bidInfo.area = bidDetail.area;
										bidInfo.price = bidDetail.price;
										bidInfo.room = bidDetail.room;
										bidInfo.style = bidDetail.style;
										bidInfo.taskcontent = bidDetail.taskcontent;
										picUrl = bidDetail.pic;
										// With a picture URL, a worker thread downloads it and
										// posts message 0, and a download exception posts message
										// 0 with no bitmap. Without a URL, message 1 sends the
										// greeting straight away.
										if(!StringUtils.isNullOrEmpty(picUrl)){//有picurl则发送图片
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													try{
														Bitmap b = BitmapUtils.getBitmapFromUrl(picUrl);
														LogUtils.debug("cj", "11111111"+"bitmap = ");
														Message msg = messageHandler.obtainMessage();   	
														msg.obj = b;
														msg.what = 0;   
														messageHandler.sendMessage(msg);;
													}catch(Exception e){
														e.printStackTrace();
														LogUtils.debug("cj", "2222222222"+"bitmap = ");
														messageHandler.sendEmptyMessage(0);
													}
												}
											}).start();
										}else{
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													try{
														Message msg = messageHandler.obtainMessage();   	
														msg.what = 1;
														messageHandler.sendMessage(msg);
													}catch(Exception e){
														e.printStackTrace();
													}
												}
											}).start();
										}
									} else {
										processingDialog.dismiss();
										ToastUtils.showToast(mContext,
												bidDetail.result);
									}
								}
							} catch (Exception e) {
								processingDialog.dismiss();
								e.printStackTrace();
								ToastUtils.showToast(mContext,
										"投稿失败");
							}

						} else {
							processingDialog.dismiss();
							ToastUtils.showToast(mContext, mResult.message);
						}
					} catch (Exception e) {
						processingDialog.dismiss();
						e.printStackTrace();
					}
				} else {
					processingDialog.dismiss();
					ToastUtils.showToast(mContext,
							"网络连接超时，请稍后再试！");
				}
			}
		}, true);
	}
	
	/**
	 * Sends getMyMarkedSend with the same ids in the background and handles the reply with the
	 * same branches as the TouGao callback, but never dismisses processingDialog; after a parsed
	 * task entry it assigns a new wait dialog.
	 */
	class MarkedSendTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			String result = null;
			try {
				final Case caseSended = selectedCases.get(0);
				Map<String, String> pairs = new HashMap<String, String>();
				pairs.put("messagename", "getMyMarkedSend");
				// 必要参数
				pairs.put("taskid", bidInfo.taskid);
				pairs.put("caseid", caseSended.caseno);
				pairs.put("soufunid", mApp.getUserInfo().soufunid);
				
				LogUtils.debug("message", "参数===messagename=getMyMarkedSend"+"caseid"+caseSended.caseno+"taskid"+bidInfo.taskid);
				// A request exception leaves result null, which onPostExecute shows as the timeout
				// toast.
				result = ApiClient.requestString(pairs);
				LogUtils.debug("cj", "確認發送结果===="+result);
			} catch (Exception e) {
				e.printStackTrace();
			    }
				return (Object) result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isCancelled()) return;
			if (result != null) {
				String t = (String) result;
					try {
						Result mResult = JsonParser2.parseObject(t, Result.class);
						if (mResult == null
								|| StringUtils.isNullOrEmpty(mResult.message)) {
							try {
								//对返回的数据进行解析
								Bid bidDetail = JsonParser2
										.parseList(t, "task", Bid.class).get(0);
								if (bidDetail != null) {
									LogUtils.info("cj", bidDetail.result);
									if (bidDetail.result.contains("成功")) {
										bidInfo.pic = bidDetail.pic;
										bidInfo.caseid = bidDetail.caseid;
										bidInfo.taskid = bidDetail.taskid;
										bidInfo.username = bidDetail.username;
										bidInfo.mobile = bidDetail.mobile;
										bidInfo.email = bidDetail.email;
										bidInfo.estatename = bidDetail.estatename;
										bidInfo.area = bidDetail.area;
										bidInfo.price = bidDetail.price;
										bidInfo.room = bidDetail.room;
										bidInfo.style = bidDetail.style;
										bidInfo.taskcontent = bidDetail.taskcontent;
										picUrl = bidDetail.pic;
										if(!StringUtils.isNullOrEmpty(picUrl)){
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													try{
														Bitmap b = BitmapUtils.getBitmapFromUrl(picUrl);
														LogUtils.debug("cj", "11111111"+"bitmap = ");
														Message msg = messageHandler.obtainMessage();   	
														msg.obj = b;
														msg.what = 0;   
														messageHandler.sendMessage(msg);;
													}catch(Exception e){
														e.printStackTrace();
														LogUtils.debug("cj", "2222222222"+"bitmap = ");
														messageHandler.sendEmptyMessage(0);
													}
												}
											}).start();
										}else{
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													try{
														Message msg = messageHandler.obtainMessage();   	
														msg.what = 1;
														messageHandler.sendMessage(msg);
													}catch(Exception e){
														e.printStackTrace();
													}
												}
											}).start();
										}
									} else {
										ToastUtils.showToast(mContext,
												bidDetail.result);
									}
									processingDialog = ToastUtils.showProgressDialog(mContext,
											"正在处理，请等待...");
								}
							
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showToast(mContext,
										"投稿失败");
							}

						} else {
							ToastUtils.showToast(mContext, mResult.message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else {
				ToastUtils.showToast(mContext,
						"网络连接超时，请稍后再试！");
			}
		}
	}



	
	/**
	 * Loading views assigned in findViews and switched by the load-state helpers.
	 */
	ProgressBar progressBar;
	LinearLayout reloadLayout;
	RelativeLayout loadingContainer;
 
}
