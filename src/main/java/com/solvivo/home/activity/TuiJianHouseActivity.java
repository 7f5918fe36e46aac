/*
 * Lets the user pick one design case from a paged, sortable, searchable server list and send it to
 * a customer as a chat message. The customer comes either from a prospective-customer demand
 * (chatFrom 0) or from an existing chat (chatFrom 1). LoadCasesTask fetches pages into caseList,
 * which CaseAdapter renders, and tapping a row makes that case the only entry of selectedCases.
 * Confirm builds the message and the user edits it in a dialog; sendChatMessage then fills the
 * static currentChat and sendChat pushes it over the chat client. sendChat also starts
 * SendChatTask, which after a fixed wait stores the chat, records history and runs
 * SubmitRecommendTask, and that task finishes the activity with result code 100. pageIndex,
 * sortIndex, shouldShowLoading and the search filters are shared between the listeners and the
 * tasks.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.jc.AppConfig;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.Case;
import com.solvivo.jc.entity.Demands;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.RecommendCustomer;
import com.solvivo.jc.entity.TuijanHouse;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.CustomerRecommendDbManager;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.home.widget.XListView;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the list's pull-to-refresh and load-more listener. It also handles clicks for the
 * buttons and tabs through the onClick override, which calls BaseActivity's onClick first.
 */
public class TuiJianHouseActivity extends BaseActivity implements XListView.OnXListViewListener{
	@ViewInject(id = R.id.btn_confirm_recommend)
	private Button confirmButton;

	@ViewInject(id = R.id.xlv_hourse)
	private XListView caseListView;

	@ViewInject(id = R.id.tv_load_nodata)
	private TextView noDataView;

	@ViewInject(id = R.id.iv_load_error)
	private ImageView errorImageView;

	@ViewInject(id = R.id.rl_parent_data)
	private RelativeLayout parentDataLayout;
	@ViewInject(id = R.id.ll_latest_upload)
	private LinearLayout latestUploadLayout;
	@ViewInject(id = R.id.ll_finally_refresh)
	private LinearLayout finallyRefreshLayout;
	@ViewInject(id = R.id.ll_click_number)
	private LinearLayout clickNumberLayout;

	@ViewInject(id = R.id.iv_jiantou_1)
	private ImageView arrowView1;
	@ViewInject(id = R.id.iv_jiantou_2)
	private ImageView arrowView2;
	@ViewInject(id = R.id.iv_jiantou_3)
	private ImageView arrowView3;

	@ViewInject(id = R.id.blueline_1)
	private View blueLine1;
	@ViewInject(id = R.id.blueline_2)
	private View blueLine2;
	@ViewInject(id = R.id.blueline_3)
	private View blueLine3;

	/**
	 * Shared by all three tasks: LoadCasesTask creates it lazily, SendChatTask replaces it with a
	 * loading dialog, and SubmitRecommendTask or SendChatTask's failure branch dismisses it.
	 */
	private Dialog progressDialog;
	private ConfirmDialog confirmDialog;
	private ChatDbManager chatDbManager;

	private Demands demand;
	private String position;
	/**
	 * In the chat flow this is the conversation passed in the intent. In the demand flow
	 * sendChatMessage replaces it with a new empty Chat, so the fields copied from it carry that
	 * object's defaults.
	 */
	private Chat chatFromIntent;

	/**
	 * Ranges 0 to 2. It indexes arrowViews and lineViews and is sent to the server as sort 1 to 3.
	 */
	private int sortIndex = 0;
	private ImageView[] arrowViews = new ImageView[3];
	/**
	 * The entries are assigned again in initView, once the injected views are bound.
	 */
	private View[] lineViews = new View[] { blueLine1, blueLine2, blueLine3 }; 

	/**
	 * Pull gestures set this to false so the progress dialog stays hidden. Every finished
	 * LoadCasesTask sets it back to true.
	 */
	private boolean shouldShowLoading = true;

	/**
	 * Static so that SendChatTask can read the message built by sendChatMessage. It is set to null
	 * once that task has handled the message.
	 */
	public static Chat currentChat;
	// chatFrom 0 --来自潜客需求 1--来自聊天
	private int chatFrom = 0;

	private ArrayList<Case> caseList = new ArrayList<Case>();

	/**
	 * Holds at most one case, because the row click handler clears it before adding. The confirm
	 * path and the submit and history code read only get(0).
	 */
	private List<Case> selectedCases = new ArrayList<Case>();

	/**
	 * Kept as a string because it goes straight into the request parameters. onLoadMore parses it
	 * to compare against totalCount.
	 */
	private String pageSize = "20";
	private int pageIndex = 1;
	/**
	 * Taken from the server's count on each successful load. onLoadMore asks for another page only
	 * while pageIndex * 20 is below it.
	 */
	private int totalCount = 0;
	private CaseAdapter caseAdapter = null;

	/**
	 * Filters returned by SearchCaseActivity and sent unchanged with every CaseSearch request.
	 * They default to empty strings.
	 */
	private String caseId = "";
	private String estateName = "";
	private String beginTime = "";
	private String endTime = "";
	private int searchRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.recommend_hourse_list);
		loadIntentExtras();
		initView();
		bindListeners();
		// The first load asks for page 1 with sort 1 and shows the progress dialog, because
		// shouldShowLoading starts as true.
		new LoadCasesTask().execute();
	}

	private void initView() {
		setLeft1("返回");
		setTitle("选择案例");
		setRight1("搜索");
		chatDbManager = new ChatDbManager(mContext);
		caseListView.setPullLoadEnable(true);
		caseListView.setPullRefreshEnable(true);
		arrowViews[0] = arrowView1;
		arrowViews[1] = arrowView2;
		arrowViews[2] = arrowView3;
		lineViews[0] = blueLine1;
		lineViews[1] = blueLine2;
		lineViews[2] = blueLine3;
	}

	@Override
	protected void handleHeaderEventRight1(View v) {
		super.handleHeaderEventRight1(v);
		Intent intent = new Intent(getApplicationContext(),
				SearchCaseActivity.class);
		// The result comes back in onActivityResult, matched by searchRequestCode.
		startActivityForResult(intent, searchRequestCode);
	}

	private void loadIntentExtras() {
		demand = (Demands) getIntent().getSerializableExtra("house");
		position = getIntent().getStringExtra("position");
		chatFrom = getIntent().getIntExtra("isChatFrom", 0);
		chatFromIntent = (Chat) getIntent().getSerializableExtra("chat");
	}

	void bindListeners() {
		confirmButton.setOnClickListener(this);
		errorImageView.setOnClickListener(this);
		caseListView.setXListViewListener(this);
		latestUploadLayout.setOnClickListener(this);
		finallyRefreshLayout.setOnClickListener(this);
		clickNumberLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent backData) {
		super.onActivityResult(requestCode, resultCode, backData);
		// Only the request code and a non-null intent are checked, not resultCode. All four
		// filters are replaced, so a missing extra leaves that filter null.
		if (requestCode == searchRequestCode && backData != null) {
			caseId = backData.getStringExtra("_caseId");
			estateName = backData.getStringExtra("_estateName");
			beginTime = backData.getStringExtra("_beginTime");
			endTime = backData.getStringExtra("_endTime");
			pageIndex = 1;
			// A new search always returns to the first sort tab. resetTabs then clears the list
			// and highlights that tab before the reload.
			sortIndex = 0;
			resetTabs();
			new LoadCasesTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == errorImageView.getId()) {

			// The retry keeps the current sort tab and search filters and reloads from page 1.
			pageIndex = 1;
			new LoadCasesTask().execute();
		} else if (v.getId() == confirmButton.getId()) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-潜客选择案例","点击","确定发送");
			// selectedCases stays empty until a row is tapped, so this toast is the only guard
			// before buildRecommendMessage calls get(0).
			if (selectedCases == null || selectedCases.size() == 0) {
				ToastUtils.showToast(mContext, "请选择您要推荐的房源！");
				return;
			}
			String message = buildRecommendMessage(selectedCases);

			showRecommendDialog(message);
		} else if (v.getId() == latestUploadLayout.getId()) {
			// Each tab stores its index, clears the list at once through resetTabs, and reloads
			// from page 1 with the new sort.
			sortIndex = 0;
			resetTabs();
			new LoadCasesTask().execute();
		} else if (v.getId() == finallyRefreshLayout.getId()) {
			sortIndex = 1;
			resetTabs();
			new LoadCasesTask().execute();
		} else if (v.getId() == clickNumberLayout.getId()) {
			sortIndex = 2;
			resetTabs();
			new LoadCasesTask().execute();
		}
	}

	/**
	 * Empties the list, swaps in a fresh adapter and hides confirm before the new data arrives.
	 * selectedCases is not cleared here; every page-1 result path in LoadCasesTask clears it. Only
	 * the arrow and blue line at sortIndex are highlighted.
	 */
	private void resetTabs() {
		pageIndex = 1;
		caseList.clear();
		caseAdapter = new CaseAdapter(mContext, caseList);
		caseListView.setAdapter(caseAdapter);
		confirmButton.setVisibility(View.GONE);

		for (int i = 0; i < arrowViews.length; i++) {
			if (i == sortIndex) {
				arrowViews[i].setImageResource(R.drawable.triangle_down);
				lineViews[i].setVisibility(View.VISIBLE);
			} else {
				arrowViews[i].setImageResource(R.drawable.triangle_white);
				lineViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 拼接推荐消息
	 */
	private String buildRecommendMessage(List<Case> selectHouse) {

		String message="";
		// Both branches use only the first selected case. In the chat branch, arguments 0 to 3 are
		// the style, room and area (each followed by "、" when non-empty) and the budget. Arguments
		// 4 and 5 (citypy, caseno) fill the placeholders from getCaseUrlFormat. Example: style 现代,
		// no room, area 90㎡ and budget 10万 give "现代、90㎡、10万的装修方案".
		if (chatFrom == 1) {
			Case myhouse = selectHouse.get(0);
			message = MessageFormat
					.format("我精心挑选了一套设计方案给您：{0}{1}{2}{3}的装修方案，有问题可随时跟我联系"
							+ com.solvivo.jc.utils.StringUtils.getCaseUrlFormat(),
							(!StringUtils.isNullOrEmpty(myhouse.casestyle)) ? myhouse.casestyle
									+ "、"
									: "",
							(!StringUtils.isNullOrEmpty(myhouse.caseroomname)) ? myhouse.caseroomname
									+ "、"
									: "",
							(!StringUtils.isNullOrEmpty(myhouse.area)) ? myhouse.area + "、"
									: "",
							!StringUtils.isNullOrEmpty(myhouse.yusuan) ? myhouse.yusuan
									: "", myhouse.citypy, myhouse.caseno);
		} else {

			// The demand branch joins area, style and room with no separator, so 90㎡, 现代 and 两居
			// become "90㎡现代两居". The URL format is formatted on its own with four empty strings, so
			// citypy and caseno still land in placeholders 4 and 5.
			Case myhouse = selectHouse.get(0);
			String casestyle = (myhouse.area != null && myhouse.area != "、") ? myhouse.area
					: "";
			casestyle += (myhouse.casestyle != null && myhouse.casestyle != "") ? myhouse.casestyle
					: "";
			casestyle += (myhouse.caseroomname != null && myhouse.caseroomname != "") ? ""
					+ myhouse.caseroomname
					: "";

			message = "安家汇为您推荐了您可能感兴趣的设计方案:" + casestyle + "的设计方案,"
					+ ((myhouse.yusuan != null && myhouse.yusuan != "") ? myhouse.yusuan
							: "") + "," + "如有兴趣，可直接沟通详细需求。"
					+ MessageFormat.format(com.solvivo.jc.utils.StringUtils.getCaseUrlFormat(), "", "", "", "",
							myhouse.citypy, myhouse.caseno);
		}

		return message;
	}

	/**
	 * Holds the part of the message from "http" onward. The dialog shows only the text before it,
	 * and the URL is appended again after editing.
	 */
	String extraUrl = "";

	/**
	 * 展示推荐消息对话框
	 */
	private void showRecommendDialog(String message) {
		if(message.contains("http")){
			String[] tmp = message.split("http");
			message = tmp[0];
			extraUrl = "http"+tmp[1];
		} else {
			extraUrl = "";
		}
		confirmDialog = new ConfirmDialog(mContext, message, 100,"确定","取消", new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void leftClick(String message) {
				if (message.length() < 10) {
					ToastUtils.showToast(mContext, "最少输入十个字!");
				} else {
					confirmDialog.dismiss();
					// The from argument is null here, so the chat's dataname ends up null.
					sendChatMessage(message+extraUrl,null,null);
				}
			}

			@Override
			public void rightClick() {
				confirmDialog.dismiss();
			}

		});
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	private void sendChatMessage(String message, String newhouseLocation,
			String from) {
		UserInfo user = mApp.getUserInfo();
		currentChat = new Chat();
		currentChat.command = "chat";
		// 自己的昵称
		currentChat.form = "h:" + mApp.getUserInfo().soufunname;

		currentChat.dataname = from;

		// The demand flow picks the recipient in this order: the trimmed username, then customid,
		// then "hc:" plus imei when serviceid is "11", then customid again. demand must be
		// non-null on this path.
		if (chatFrom == 0) {
			chatFromIntent = new Chat();
			if (!StringUtils.isNullOrEmpty(demand.username)) {
				currentChat.sendto = demand.username.trim();
			} else if (!StringUtils.isNullOrEmpty(demand.customid)) {
				currentChat.sendto = demand.customid;
			} else if ("11".equals(demand.serviceid)) {
				currentChat.sendto = "hc:" + demand.imei;
			} else {
				currentChat.sendto = demand.customid;
			}
		} else {
			// The chat flow needs a non-null chatFromIntent and sends to its tousername.
			currentChat.sendto = chatFromIntent.tousername;
		}
		LogUtils.log("message", "案例发给sendto==" + currentChat.sendto);

		currentChat.username = currentChat.form;
		// 消息
		currentChat.message = message;
		currentChat.type = "home";
		currentChat.clienttype = "phone";
		currentChat.tousername = currentChat.sendto;
		currentChat.sendtime = Tools.getDate();
		currentChat.messagetime = currentChat.sendtime;
		currentChat.datetime = Tools.getDateTime(currentChat.sendtime);
		currentChat.state = "0";
		// The key is built as username + "_" + sendto + "chat_". SendChatTask passes the same key
		// to getChatList to read this conversation back.
		currentChat.user_key = currentChat.username + "_"
				+ currentChat.sendto + "chat_";
		currentChat.newcount = 0;
		currentChat.isComMsg = 0;

		// These fields and the ones copied below come from chatFromIntent. In the demand flow it
		// is the fresh Chat created above, so they hold its defaults.
		currentChat.ip = chatFromIntent.ip;
		currentChat.typeid = chatFromIntent.typeid;

		currentChat.port = chatFromIntent.port;
		currentChat.City = chatFromIntent.City;

		currentChat.business_id = chatFromIntent.business_id;

		currentChat.token = chatFromIntent.token;

		currentChat.projname = chatFromIntent.projname;

		currentChat.projinfo = chatFromIntent.projinfo;
		if (chatFrom == 0) {
			currentChat.housetype = "qianke";
		} else {
			currentChat.housetype = "chat";
		}

		LogUtils.log("message", "sendto:" + chatFromIntent.sendto);
		LogUtils.log("message", "username:" + chatFromIntent.username);

		if (chatFrom == 0) {
			if (!StringUtils.isNullOrEmpty(demand.username)) {
				// This expects a username shaped like "prefix:name" and keeps the part after the
				// first colon. A username without a colon is used whole.
				String[] nameParts = demand.username.trim().split(":");
				currentChat.name = nameParts.length > 1 ? nameParts[1] : demand.username.trim();
			} else {
				currentChat.name = demand.userid;
			}

		} else {
			currentChat.name = chatFromIntent.name;
		}

		// The same rule, company name when is4s_type is "1" and real name otherwise, picks
		// agentName in SubmitRecommendTask.
		if ("1".equals(user.is4s_type)) {
			currentChat.agentname = user.companyname;
		} else {
			currentChat.agentname = user.realname;
		}
		currentChat.agentcity = mApp.getUserInfo().cityname;
		currentChat.agentId = mApp.getUserInfo().soufunid;

		currentChat.saleorLease = chatFromIntent.housetype;
		currentChat.shopType = chatFromIntent.shopType;
		currentChat.shopID = chatFromIntent.shopID;
		currentChat.msgPageName = chatFromIntent.msgPageName;
		currentChat.mallName = chatFromIntent.mallName;
		currentChat.msgContent = "";
		currentChat.housetitle = chatFromIntent.housetitle;
		currentChat.comarea = chatFromIntent.comarea;
		currentChat.houseprice = chatFromIntent.houseprice;
		// 小区所在城市
		currentChat.housecity = chatFromIntent.housecity;
		currentChat.purpose = chatFromIntent.purpose;
		currentChat.customerId = chatFromIntent.customerId;
		// In the chat flow this overwrites the agentId set from the user's soufunid a few lines
		// above with the value from chatFromIntent.
		if (chatFrom == 1) {
			currentChat.agentId = chatFromIntent.agentId;
		}
		// Each send gets a new random key, so two sends of the same text remain separate messages.
		currentChat.messagekey = UUID.randomUUID().toString();
		// Stays "0" unless sendChat's send call returns without throwing. SendChatTask decides
		// success or failure from this value.
		currentChat.falg = "0";

		sendChat(currentChat);

	}

	public void sendChat(Chat chat) {
		// Copies the chat fields into a map, serialises it to JSON through Tools, and sends it on
		// the static chat-service client.
		HashMap<String, String> head = new HashMap<String, String>();
		head.put("command", chat.command);
		head.put("form", chat.form);
		head.put("sendto", chat.sendto);
		head.put("clienttype", chat.clienttype);
		head.put("message", chat.message);
		head.put("type", chat.type);
		head.put("business_id", chat.business_id);
		head.put("token", chat.token);
		head.put("projname", chat.projname);
		head.put("projinfo", chat.projinfo);
		head.put("housetype", chat.housetype);
		head.put("housecity", chat.housecity);
		head.put("houseid", chat.houseid);
		head.put("name", chat.name);
		head.put("customerId", chat.customerId);
		head.put("agentname", chat.agentname);
		head.put("agentId", chat.agentId);
		head.put("agentcity", chat.agentcity);
		head.put("saleorLease", chat.saleorLease);
		head.put("shopType", chat.shopType);
		head.put("shopID", chat.shopID);
		head.put("msgPageName", chat.msgPageName);
		head.put("mallName", chat.mallName);
		head.put("msgContent", chat.msgContent);
		head.put("messagekey", chat.messagekey);
		try {
			// Any exception thrown here is swallowed, which leaves falg at "0". The flag is
			// written on currentChat, which is the same object as chat when the call comes from
			// sendChatMessage.
			TelviVel_ChatService.client.send(Tools.getJsonForMap(head));
			currentChat.falg = "1";
		} catch (Exception ee) {
		}
		LogUtils.log("message", "发送");

		// Starts whether or not the send succeeded; SendChatTask reads falg to choose its outcome.
		new SendChatTask().execute();
	}

	/**
	 * 记录该房源的推荐信息
	 */
	public void recordRecommendCustomer() {
		// Stores a local history row built from demand.imei and the first selected case. It runs
		// only in the demand flow, so demand must be non-null and a case must be selected.
		CustomerRecommendDbManager demandManager = new CustomerRecommendDbManager(mContext);
		RecommendCustomer recommendCustomer = new RecommendCustomer();
		recommendCustomer.username = demand.imei;
		recommendCustomer.projname = selectedCases.get(0).casename;
		recommendCustomer.housetype = selectedCases.get(0).casestyle;
		recommendCustomer.room = selectedCases.get(0).caseroomname;
		recommendCustomer.bulidingarea = selectedCases.get(0).area;
		recommendCustomer.pricemin = selectedCases.get(0).yusuan;
		// 推荐历史 (selectHistoryRecommend) 读 form 为 1 的记录
		recommendCustomer.from = "1";
		// "HH" is the 24-hour field, so 14:05 and 02:05 are formatted differently.
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");

		// The stored time has month, day, hour and minute but no year.
		recommendCustomer.recommenttime = sf.format(new Date());
		demandManager.insertRecommend(recommendCustomer);
	}

	/**
	 * 发布推送消息
	 */
	private void sendPushCaseNotice() {
		// Posts a PushCaseNew request with the user's id and the demand's id as caseid, or an
		// empty string when demand is null. The callback does nothing beyond the superclass's
		// onSuccess.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "PushCaseNew");
		params.put("soufunid", mApp.getUserInfo().soufunid);
		params.put("action", "send");
		params.put("caseid",demand==null?"":demand.id);
		mHttpApi.request(params,
				(new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
					}
				}), true);
	}

	@Override
	public void onRefresh() {
		// Unlike the tab handlers, this does not call resetTabs, so the current rows stay visible
		// until page 1 arrives and replaces them.
		pageIndex = 1;
		shouldShowLoading = false;
		new LoadCasesTask().execute();
	}

	@Override
	public void onLoadMore() {
		LogUtils.log("tag", "执行加载更多");
		// Example: total 45 and page 2 gives 40 < 45, so page 3 loads. On page 3, 60 is not below
		// 45, so the footer stops and "加载完成" appears.
		if ((pageIndex * Integer.parseInt(pageSize))< totalCount) {
			shouldShowLoading = false;
			pageIndex++;
			new LoadCasesTask().execute();
		} else {
			caseListView.stopLoadMore();
			ToastUtils.showToast(mContext, "加载完成");
		}
	}

	/**
	 * Reads pageIndex, sortIndex and the filters at run time, so it uses whatever values the
	 * caller set just before execute.
	 */
	class LoadCasesTask extends AsyncTask<Void, Void, QueryResult<Case>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the first load and reused afterwards. SendChatTask may swap in a
			// different dialog later.
			if(progressDialog==null){
				progressDialog = ToastUtils.createProgressDialog(mContext, null);
			}
			if (pageIndex == 1 && shouldShowLoading) {
				progressDialog.show();
			}
		}

		@Override
		protected QueryResult<Case> doInBackground(Void... params) {

			UserInfo user = mApp.getUserInfo();
			Map<String, String> paramsList = new HashMap<String, String>();
			paramsList.put("messagename", "CaseSearch");
			paramsList.put("solvivoId", user.soufunid);
			// Maps tab index 0–2 to the server's sort values 1–3.
			paramsList.put("sort", "" + (sortIndex + 1));
			paramsList.put("Page", "" + pageIndex);
			paramsList.put("Size", pageSize);
			paramsList.put("caseId", caseId);
			paramsList.put("estateName", estateName);
			paramsList.put("beginTime", beginTime);
			paramsList.put("endTime", endTime);

			QueryResult<Case> caseResult = null;
			try {
				// A thrown exception leaves the result null, and onPostExecute reports that as a
				// network timeout.
				caseResult = ApiClient.getQueryResult(paramsList, "case", Case.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return caseResult;
		}

		@Override
		protected void onPostExecute(QueryResult<Case> result) {
			super.onPostExecute(result);
			// The list's refresh and load-more indicators stop before the cancellation check, so
			// they reset even when the task was cancelled.
			shouldShowLoading = true;	
			caseListView.stopLoadMore();
			caseListView.stopRefresh();
			if (isCancelled()) {
				return;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result == null) {
				// A failed first page clears the list and selection and shows the retry image. A
				// failed later page steps pageIndex back, so the next load-more asks for the same
				// page again.
				if (pageIndex == 1) {
					selectedCases.clear();
					caseList.clear();
					caseAdapter = new CaseAdapter(mContext, caseList);
					caseListView.setAdapter(caseAdapter);
					confirmButton.setVisibility(View.GONE);
					errorImageView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
				} else {
					pageIndex--;
					confirmButton.setVisibility(View.VISIBLE);
					errorImageView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
				}
				return;
			}
			List<Case> resultList = result.getList();
			if (resultList == null) {
				if (pageIndex == 1) {
					selectedCases.clear();
					caseList.clear();
					caseAdapter = new CaseAdapter(mContext, caseList);
					caseListView.setAdapter(caseAdapter);
					confirmButton.setVisibility(View.GONE);
					errorImageView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
				} else {
					pageIndex--;
					confirmButton.setVisibility(View.VISIBLE);
					errorImageView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					ToastUtils.showToast(mContext, "网络连接超时，请稍后再试！");
				}
				return;
			}
			// Integer.parseInt throws if count is null or not numeric. The parsed value limits
			// further load-more requests.
			totalCount = Integer.parseInt(result.count);
			if (resultList.size() > 0) {
				confirmButton.setVisibility(View.VISIBLE);
				errorImageView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				// Page 1 replaces the rows and drops any selection. Later pages append, and the
				// whole list gets a new adapter each time.
				if (pageIndex == 1) {
					selectedCases.clear();
					caseList.clear();
					caseList.addAll(resultList);
					caseAdapter = new CaseAdapter(mContext, caseList);
					caseListView.setAdapter(caseAdapter);
				} else {
					caseList.addAll(resultList);
					caseAdapter = new CaseAdapter(mContext, caseList);
					caseListView.setAdapter(caseAdapter);

					// 定位到新加载的一页
					caseListView.setSelection(AppConfig.listPageSize
							* (pageIndex - 1));

				}
			} else {
				// An empty first page shows the no-data text. An empty later page only steps
				// pageIndex back.
				if (pageIndex == 1) {
					selectedCases.clear();
					caseList.clear();
					caseAdapter = new CaseAdapter(mContext, caseList);
					caseListView.setAdapter(caseAdapter);
					confirmButton.setVisibility(View.GONE);
					errorImageView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					pageIndex--;
					confirmButton.setVisibility(View.VISIBLE);
					errorImageView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}


	/**
	 * Single selection is stored in each Case's checked flag rather than in the row view, so it
	 * survives view recycling and adapter rebuilds.
	 */
	class CaseAdapter extends BaseListAdapter2<Case> {

		public CaseAdapter(Context context, List<Case> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tuijianhouse_item, null);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_ckeck);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.picView = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.shareView = (ImageView) convertView
						.findViewById(R.id.iv_fx);
				holder.hitsView = (TextView) convertView.findViewById(R.id.tv_hits);
				holder.roomView = (TextView) convertView.findViewById(R.id.tv_room);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);

				holder.cancelButton = (Button) convertView
						.findViewById(R.id.btn_cancel);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Case houseInfo = values.get(position);
			holder.checkBox.setBackgroundResource(R.drawable.enckecked);
			boolean isSelect = houseInfo.checked;
			if(isSelect){
				holder.checkBox.setBackgroundResource(R.drawable.checked);
			}else{
				holder.checkBox.setBackgroundResource(R.drawable.enckecked);
			}
			holder.nameView.setText("" + houseInfo.casename);
			holder.roomView.setText(houseInfo.realestate);
			holder.timeView.setText("" + buildCaseDesc(houseInfo));

			// A new listener is set on every bind, so a recycled row always acts on the case it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {



					// Tapping the checked row unchecks every case and leaves selectedCases empty.
					// Tapping any other row unchecks all, then checks and selects only that case.
					boolean isSelect = houseInfo.checked;
					selectedCases.clear();
					if(isSelect){
						for(Case hourseInfoData : values){
							hourseInfoData.checked = false;
						}
						selectedCases.remove(houseInfo);
					}else{
						for(Case hourseInfoData : values){
							hourseInfoData.checked = false;
						}
						houseInfo.checked = true;
						selectedCases.add(houseInfo);
					}
					notifyDataSetChanged();	
				}
			});

			return convertView;
		}

		private String buildCaseDesc(Case houseInfo2) {
			// Joins room, area and budget with trailing spaces, then adds the click count. trim
			// drops the last space. Example: 两居, no area, 10万 and 5 hits give "两居 10万 点击5次".
			StringBuffer sb = new StringBuffer();
			if (!StringUtils.isNullOrEmpty(houseInfo2.caseroomname)) {
				sb.append(houseInfo2.caseroomname + " ");
			}
			if (!StringUtils.isNullOrEmpty(houseInfo2.area)) {
				sb.append(houseInfo2.area + " ");
			}
			if (!StringUtils.isNullOrEmpty(houseInfo2.yusuan)) {
				sb.append(houseInfo2.yusuan + " ");
			}
			if (!StringUtils.isNullOrEmpty(houseInfo2.weekhit)) {
				sb.append("点击" + houseInfo2.weekhit + "次");
			}
			return sb.toString().trim();
		}

		public class ViewHolder {
			public View rootView;
			public ImageView checkBox;
			public TextView nameView;
			public TextView roomView;
			public TextView hitsView;
			public TextView timeView;
			public Button cancelButton;
			public ImageView picView;
			public ImageView shareView;
			public Button extraButton1;
			public Button extraButton2;
			public Button extraButton3;
			public Button extraButton4;
		}
	}

	/**
	 * Posts SendToQiankeWap with the first selected case's style, room, area and budget and the
	 * user's city, name and agent name. A case must be selected before this runs.
	 */
	class SubmitRecommendTask extends
			AsyncTask<Void, Void, TuijanHouse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TuijanHouse doInBackground(Void... arg0) {
			TuijanHouse result = null;
			
				Case TJhouse =  selectedCases.get(0);
				Map<String, String> params = new HashMap<String, String>();
				params.put("messagename", "SendToQiankeWap");
				LogUtils.log("chat","guids = 8f0abfcf-1409046055075-38937c51");
				params.put("guids", "house.recommend");
				params.put("style", TJhouse.casestyle);
				params.put("city", mApp.getUserInfo().cityname);
				params.put("username", mApp.getUserInfo().soufunname);
				params.put("model", TJhouse.caseroomname);
				params.put("area", TJhouse.area);
				params.put("budget", TJhouse.yusuan);
				String agentcompany;
				if ("1".equals(mApp.getUserInfo().is4s_type)) {
					agentcompany = mApp.getUserInfo().companyname;
				} else {
					agentcompany = mApp.getUserInfo().realname;
				}
				params.put("agentName", agentcompany);

				try {
					result = ApiClient.request(params, TuijanHouse.class);
					LogUtils.log("message", "warp返回结果"+result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return result;
		}

		@Override
		protected void onPostExecute(TuijanHouse result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			// Dismisses the loading dialog that SendChatTask opened.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Anything other than a root of "ok" counts as failure, and the activity stays open.
			// By this point the chat has already been saved locally.
			if (result == null || !"ok".equals(result.root)) {
				ToastUtils.showToast(mContext, "房源推荐失败！");
				return;
			}
			new CustomerRecommendDbManager(mContext);
			ToastUtils.showToast(mContext, "已将案例推荐给客户，请耐心等待客户接受");
			Intent intent = new Intent();
			// Result code 100 tells the caller that the recommendation went through.
			TuiJianHouseActivity.this.setResult(100, intent);
			TuiJianHouseActivity.this.finish();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * 等待消息发出后保存聊天记录并提交推荐
	 */
	public class SendChatTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared dialog, so the success path's SubmitRecommendTask or this task's
			// failure branch must dismiss it.
			progressDialog = ToastUtils.showLoadingDialog(mContext, "正在处理，请等待...");
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// A fixed three-second wait. falg has already been set by sendChat before this
				// task starts.
				Thread.sleep(1000 * 3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LogUtils.log("chat","发送判断" + TuiJianHouseActivity.currentChat.falg);

			// On success it stores the chat, reads the conversation by user_key, records the
			// demand history, clears currentChat, sends the push notice outside the chat flow, and
			// then submits the recommendation.
			if (TuiJianHouseActivity.currentChat.falg.equals("1")) {
				chatDbManager.insert(TuiJianHouseActivity.currentChat);

				ArrayList<Chat> chatList = new ArrayList<Chat>();
				try {
					// Any exception here is swallowed, and chatList stays the empty list created
					// above.
					chatList = chatDbManager.getChatList(currentChat.user_key,
							10000000l);
				} catch (Exception ex) {

				}

				if (null != chatList) {
					// 查找第一条对方发来的消息
					for (Chat chat : chatList) {
						if (chat.isComMsg == 1) {
							break;
						}
					}
				}
				if (chatFrom == 0) {
					recordRecommendCustomer();
				}
				// Cleared before SubmitRecommendTask runs; that task reads selectedCases, not
				// currentChat.
				TuiJianHouseActivity.currentChat = null;
				if (chatFrom != 1) {
					sendPushCaseNotice();
				}
				new SubmitRecommendTask().execute();
			} else {
				// On failure the dialog closes and the activity stays open, so the user can
				// confirm again.
				progressDialog.dismiss();
				ToastUtils.showToast(mContext, "房源推荐失败，请稍后再试");
				TuiJianHouseActivity.currentChat = null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
