/*
 * Lets the agent pick one design case from a paged, sortable, searchable server list and send it
 * as a chat message, then record and report the recommendation. LoadCaseTask fetches pages into
 * caseList. CaseListAdapter shows that list and puts the single selection into selectedCases. On
 * confirm, buildMessage creates the text, showConfirmDialog lets the user edit it, sendChat fills
 * the static currentChat, and sendSocketChat pushes it over the socket. SendChatTask waits three
 * seconds and checks the falg flag set by the socket send; on success it stores the chat and
 * starts SendRecommendTask, whose server reply decides whether the activity finishes with result
 * 100.
 */
package com.solvivo.jc.activity;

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

import com.solvivo.home.R;
import com.solvivo.jc.AppConfig;
import com.solvivo.jc.entity.Case;
import com.solvivo.jc.entity.Demands;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.RecommendCustomer;
import com.solvivo.jc.entity.TuijanHouse;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.manager.RecommendCustomerManager;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.jc.widget.XListView;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.manager.ChatDbManager;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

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

public class TuiJianHouseActivity extends BaseActivity implements XListView.XListViewListener {
	/**
	 * Static message under construction. sendChat creates it, sendSocketChat and SendChatTask read
	 * and mark it, and SendChatTask resets it to null once the outcome is known. A second send
	 * started before that reset would replace the one being checked.
	 */
	public static TelviVel currentChat = null;
	@ViewInject(id = R.id.btn_confirm_recommend)
	private Button confirmButton;
	@ViewInject(id = R.id.xlv_hourse)
	private XListView listView;
	@ViewInject(id = R.id.tv_load_nodata)
	private TextView noDataText;
	@ViewInject(id = R.id.iv_load_error)
	private ImageView errorImage;
	@ViewInject(id = R.id.rl_parent_data)
	private RelativeLayout parentLayout;
	@ViewInject(id = R.id.ll_latest_upload)
	private LinearLayout latestUploadLayout;
	@ViewInject(id = R.id.ll_finally_refresh)
	private LinearLayout finalRefreshLayout;
	@ViewInject(id = R.id.ll_click_number)
	private LinearLayout clickNumberLayout;
	@ViewInject(id = R.id.iv_jiantou_1)
	private ImageView arrowImage1;
	@ViewInject(id = R.id.iv_jiantou_2)
	private ImageView arrowImage2;
	@ViewInject(id = R.id.iv_jiantou_3)
	private ImageView arrowImage3;
	@ViewInject(id = R.id.blueline_1)
	private View blueLine1;
	@ViewInject(id = R.id.blueline_2)
	private View blueLine2;
	@ViewInject(id = R.id.blueline_3)
	private View blueLine3;
	/**
	 * Chat passed in with the intent when fromType is not 0; sendChat replaces it with a blank
	 * instance when fromType is 0.
	 */
	private TelviVel chatInfo;
	private Demands demands;
	private String position;
	/**
	 * Shared by the tasks: LoadCaseTask creates it lazily, SendChatTask replaces it with its own
	 * dialog, and LoadCaseTask, SendChatTask and SendRecommendTask each dismiss it.
	 */
	private Dialog loadingDialog;
	private ChatDbManager chatDbManager;
	private ConfirmDialog confirmDialog;
	/**
	 * Index of the active sort tab, 0 to 2; sent to the server as sortIndex + 1 and used by
	 * switchTab to highlight the matching arrow and blue line.
	 */
	private int sortIndex = 0;
	private ImageView[] arrowImages = new ImageView[3];
	/**
	 * The initializer runs before view injection, so it captures null views; initView overwrites
	 * every slot after the injected fields are set.
	 */
	private View[] blueLines = { blueLine1, blueLine2, blueLine3 };

	/**
	 * The first-page dialog shows only while this is true; pull refresh and load more clear it,
	 * and LoadCaseTask sets it back after each load.
	 */
	private boolean showLoading = true;
	/**
	 * Comes from the intent extra isChatFrom, default 0. With 0 the chat goes to the customer in
	 * demands. With 1 it uses the first message template and skips pushCaseNotice. Any other value
	 * takes the recipient from chatInfo but uses the second template.
	 */
	private int fromType = 0;
	private ArrayList<Case> caseList = new ArrayList<Case>();// 案例列表
	/**
	 * Holds at most one case, since the adapter's click handler clears it before adding; page-1
	 * loads clear it because the list objects are replaced.
	 */
	private List<Case> selectedCases = new ArrayList<Case>();// 选中的案例列表
	/**
	 * Kept as a string because it goes straight into the Size request parameter; onLoadMore parses
	 * it to compare with totalCount.
	 */
	private String pageSize = "20";
	private int pageIndex = 1; // 当前页码
	/**
	 * Total row count reported by the server, parsed from the result's count on each load that
	 * returns a list.
	 */
	private int totalCount = 0;
	private CaseListAdapter caseAdapter = null;
	/**
	 * Search filters returned by SearchCaseActivity and sent with every case query; empty until a
	 * search returns.
	 */
	private String caseIdFilter = "";
	private String estateNameFilter = "";
	private String beginTimeFilter = "";
	private String endTimeFilter = "";

	private int searchRequestCode = 1;
	/**
	 * Link part cut from the generated message before it is shown for editing, then appended back
	 * to the user's text when sending.
	 */
	String linkSuffix = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.recommend_hourse_list);
		getIntentData();
		initView();
		bindListeners();
		// Views and listeners must be ready before the first load, because its result is written
		// into listView and the buttons.
		new LoadCaseTask().execute();
	}

	private void initView() {
		setLeft1("返回");
		setTitle("选择案例");
		setRight1("搜索");
		chatDbManager = new ChatDbManager(mContext);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		arrowImages[0] = arrowImage1;
		arrowImages[1] = arrowImage2;
		arrowImages[2] = arrowImage3;
		blueLines[0] = blueLine1;
		blueLines[1] = blueLine2;
		blueLines[2] = blueLine3;
	}

	@Override
	protected void handleHeaderEventRight1(View v) {
		super.handleHeaderEventRight1(v);
		Intent intent = new Intent(getApplicationContext(), SearchCaseActivity.class);
		// onActivityResult matches this request code to pick up the search filters.
		startActivityForResult(intent, searchRequestCode);
	}

	private void getIntentData() {
		demands = (Demands) getIntent().getSerializableExtra("house");
		position = getIntent().getStringExtra("position");
		fromType = getIntent().getIntExtra("isChatFrom", 0);
		chatInfo = (TelviVel) getIntent().getSerializableExtra("chat");
	}

	void bindListeners() {
		confirmButton.setOnClickListener(this);
		errorImage.setOnClickListener(this);
		listView.setXListViewListener(this);
		latestUploadLayout.setOnClickListener(this);
		finalRefreshLayout.setOnClickListener(this);
		clickNumberLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return carrying a non-null intent applies the filters, whatever the result code; a
		// null intent leaves the list as it was.
		if (requestCode == searchRequestCode) {
			if (data != null) {
				caseIdFilter = data.getStringExtra("_caseId");
				estateNameFilter = data.getStringExtra("_estateName");
				beginTimeFilter = data.getStringExtra("_beginTime");
				endTimeFilter = data.getStringExtra("_endTime");
				// A search restarts at page 1 under the latest-upload sort, and switchTab empties
				// the list before the new query.
				pageIndex = 1;
				sortIndex = 0;
				switchTab();
				new LoadCaseTask().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == errorImage.getId()) {
			// Retrying after a failed first page reloads page 1 with the current sort and filters.
			pageIndex = 1;
			new LoadCaseTask().execute();
		} else if (v.getId() == confirmButton.getId()) {
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-潜客选择案例", "点击", "确定发送");
			// A case must be selected before a message can be built.
			if ((selectedCases == null) || (selectedCases.size() == 0)) {
				ToastUtils2.showToast(mContext, "请选择您要推荐的房源！");
			} else {
				showConfirmDialog(buildMessage(selectedCases));
			}
		} else if (v.getId() == latestUploadLayout.getId()) {
			// Each sort tab resets paging through switchTab before requesting page 1 in the new
			// order.
			sortIndex = 0;
			switchTab();
			new LoadCaseTask().execute();
		} else if (v.getId() == finalRefreshLayout.getId()) {
			sortIndex = 1;
			switchTab();
			new LoadCaseTask().execute();
		} else if (v.getId() == clickNumberLayout.getId()) {
			sortIndex = 2;
			switchTab();
			new LoadCaseTask().execute();
		}
	}

	/**
	 * Resets the list to an empty page 1 and hides the confirm button until data arrives. The tab
	 * at sortIndex gets the down-triangle arrow and a visible blue line; the other two get the
	 * white arrow and an invisible line that still takes space.
	 */
	private void switchTab() {
		pageIndex = 1;
		caseList.clear();
		caseAdapter = new CaseListAdapter(mContext, caseList);
		listView.setAdapter(caseAdapter);
		confirmButton.setVisibility(View.GONE);

		for (int i = 0; i < arrowImages.length; i++) {
			if (i == sortIndex) {
				arrowImages[i].setImageResource(R.drawable.triangle_down);
				blueLines[i].setVisibility(View.VISIBLE);
			} else {
				arrowImages[i].setImageResource(R.drawable.triangle_white);
				blueLines[i].setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Only the first selected case is used, which matches the adapter's single selection.
	 */
	private String buildMessage(List<Case> selectHouse) {
		String message;
		if (fromType == 1) {
			Case caseItem = selectHouse.get(0);
			// Fields 0 to 3 carry a trailing 、 only when present, so empty fields leave no stray
			// separator, and budget comes last without one. citypy and caseno are arguments 4 and
			// 5, which only the appended getCaseUrlFormat pattern can reference, since the fixed
			// text uses 0 to 3.
			message = MessageFormat.format("我精心挑选了一套设计方案给您：{0}{1}{2}{3}的装修方案，有问题可随时跟我联系"
					+ StringUtils.getCaseUrlFormat(),
					StringUtils.isNullOrEmpty(caseItem.casestyle) ? "" : caseItem.casestyle + "、", StringUtils
							.isNullOrEmpty(caseItem.caseroomname) ? "" : caseItem.caseroomname + "、", StringUtils
							.isNullOrEmpty(caseItem.area) ? "" : caseItem.area + "、", StringUtils.isNullOrEmpty(caseItem.yusuan) ? ""
							: caseItem.yusuan, caseItem.citypy, caseItem.caseno);
		} else {
			Case myhouse = selectHouse.get(0);
			// Area, style and room are joined without separators; a null field adds an empty
			// string.
			String content = new StringBuilder()
					.append((myhouse.area != null && myhouse.area != "、") ? myhouse.area : "")
					.append((myhouse.casestyle != null && myhouse.casestyle != "") ? myhouse.casestyle : "")
					.append((myhouse.caseroomname != null && myhouse.caseroomname != "") ? "" + myhouse.caseroomname : "")
					.toString();
			// The URL pattern gets four empty strings so that citypy and caseno land in positions
			// 4 and 5, as in the other branch.
			message = "家易通为您推荐了您可能感兴趣的设计方案:" + content + "的设计方案,"
					+ ((myhouse.yusuan != null && myhouse.yusuan != "") ? myhouse.yusuan : "")
					+ ",如有兴趣，可直接沟通详细需求。" + MessageFormat.format(StringUtils.getCaseUrlFormat(), "", "", "", "", myhouse.citypy, myhouse.caseno);

		}
		return message;
	}

	private void showConfirmDialog(String message) {
		String content;
		// For a message "Ahttp:B" the dialog shows "A" and linkSuffix becomes "http:B". Only the
		// text up to a second "http" is kept in the suffix, and the user never edits the link.
		if (message.contains("http")) {
			content = message.split("http")[0];
			linkSuffix = "http" + message.split("http")[1];
		} else {
			content = message;
			linkSuffix = "";
		}
		confirmDialog = new ConfirmDialog(mContext, content, 100, "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void leftClick(String message) {
				// The edited text, without the link, must be at least 10 characters; only then is
				// the dialog closed and the link reattached.
				if (message.length() < 10) {
					ToastUtils2.showToast(mContext, "最少输入十个字!");
				} else {
					confirmDialog.dismiss();
					sendChat(message + linkSuffix, null, null);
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

	/**
	 * Fills the static currentChat from the logged-in user, the recipient and chatInfo, then hands
	 * it to sendSocketChat; the only caller shown passes null for dataname.
	 */
	private void sendChat(String message, String command, String dataname) {
		UserInfo info = mApp.getUserInfo2();
		currentChat = new TelviVel();
		currentChat.command = "chat";
		currentChat.form = "h:" + mApp.getUserInfo2().soufunname;
		currentChat.dataname = dataname;

		// For fromType 0 the recipient comes from demands, tried in this order: trimmed username,
		// customid, "hc:" plus imei when serviceid is "11", and otherwise customid as it stands.
		if (fromType == 0) {
			// A blank TelviVel is used here so the later chatInfo field copies yield null instead of
			// failing.
			chatInfo = new TelviVel();
			if (!StringUtils.isNullOrEmpty(demands.username)) {
				currentChat.sendto = demands.username.trim();
			} else if (!StringUtils.isNullOrEmpty(demands.customid)) {
				currentChat.sendto = demands.customid;
			} else if ("11".equals(demands.serviceid)) {
				currentChat.sendto = "hc:" + demands.imei;
			} else {
				currentChat.sendto = demands.customid;
			}
		} else {
			// For any other source the reply goes to the user of the passed-in chat.
			currentChat.sendto = chatInfo.tousername;
		}
		LogUtils.debug("message", "案例发给sendto==" + currentChat.sendto);
		currentChat.username = currentChat.form;
		currentChat.message = message;
		currentChat.type = "home";
		currentChat.clienttype = "phone";
		currentChat.tousername = currentChat.sendto;
		currentChat.sendtime = Tools.getDate();
		currentChat.messagetime = currentChat.sendtime;
		currentChat.datetime = Tools.getDateTime(currentChat.sendtime);
		currentChat.state = "0";
		// SendChatTask reads the stored chat back under this key; for form "h:abc" and sendto "u1"
		// it is "h:abc_u1chat_".
		currentChat.user_key = currentChat.username + "_" + currentChat.sendto + "chat_";
		currentChat.newcount = 0;
		currentChat.isComMsg = 0;

		currentChat.City = chatInfo.City;
		currentChat.business_id = chatInfo.business_id;
		if (fromType == 0) {
			// housetype tells the two sources apart in the socket map and in the stored chat.
			currentChat.housetype = "qianke";
		} else {
			currentChat.housetype = "chat";
		}
		LogUtils.debug("message", "sendto:" + chatInfo.sendto);
		LogUtils.debug("message", "username:" + chatInfo.username);

		// Agents whose Is4s_type is "1" appear under the company name, others under their real
		// name; SendRecommendTask applies the same rule for agentName.
		if ("1".equals(info.getIs4s_type())) {
			currentChat.agentname = info.companyname;
		} else {
			currentChat.agentname = info.realname;
		}
		currentChat.agentcity = mApp.getUserInfo2().cityname;
		currentChat.agentId = mApp.getUserInfo2().soufunid;
		currentChat.msgContent = "";
		currentChat.housetitle = chatInfo.housetitle;
		currentChat.purpose = chatInfo.purpose;
		// For a chat passed in the intent, this overwrites the soufunid set a few lines above with
		// the value from chatInfo.
		if (fromType != 0) {
			currentChat.agentId = chatInfo.agentId;
		}
		// A fresh random key for each message, sent as messagekey.
		currentChat.messagekey = UUID.randomUUID().toString();
		currentChat.falg = "0";// 默认为0；发送成功后置为1
		sendSocketChat(currentChat);
	}

	/**
	 * 发送socket消息
	 */
	public void sendSocketChat(TelviVel chat) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", chat.command);
		map.put("form", chat.form);
		map.put("sendto", chat.sendto);
		map.put("clienttype", chat.clienttype);
		map.put("message", chat.message);
		map.put("type", chat.type);
		map.put("business_id", chat.business_id);
		map.put("housetype", chat.housetype);
		map.put("houseid", chat.houseid);
		map.put("agentname", chat.agentname);
		map.put("agentId", chat.agentId);
		map.put("agentcity", chat.agentcity);
		map.put("msgContent", chat.msgContent);
		map.put("messagekey", chat.messagekey);
		// falg becomes "1" only when sendSocketMessage returns without throwing; an exception
		// leaves "0", which SendChatTask reports as failure. The wait task starts either way.
		try {
			ChatManager.getInstance().sendSocketMessage(map);
			currentChat.falg = "1";
		} catch (Exception e) {
		}
		LogUtils.debug("message", "发送");
		new SendChatTask().execute();
	}

	public void uploadRecommend() {
		// Saves a local RecommendCustomer record built from demands.imei and the first selected
		// case, stamped with month-day and hour:minute. It is called only when fromType is 0, when
		// demands comes from the intent.
		RecommendCustomerManager Crecommend = new RecommendCustomerManager(mContext);
		RecommendCustomer RC = new RecommendCustomer();
		RC.username = demands.imei;
		RC.projname = selectedCases.get(0).casename;
		RC.housetype = selectedCases.get(0).casestyle;
		RC.room = selectedCases.get(0).caseroomname;
		RC.bulidingarea = selectedCases.get(0).area;
		RC.pricemin = selectedCases.get(0).yusuan;
		// HH is the 24-hour clock.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		RC.recommenttime = format.format(new Date());
		Crecommend.insertRecommend(RC);
	}

	/**
	 * 发送案例信息通知
	 */
	private void pushCaseNotice() {
		// Sends a PushCaseNew request with action send; caseid comes from demands, or is empty
		// when there is none, and the reply is not used.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "PushCaseNew");
		map.put("soufunid", mApp.getUserInfo2().soufunid);
		map.put("action", "send");
		map.put("caseid", demands == null ? "" : demands.id);
		mHttpApi.sendRequest(map, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
			}
		}, true);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 without the blocking dialog.
		pageIndex = 1;
		showLoading = false;
		new LoadCaseTask().execute();
	}

	@Override
	public void onLoadMore() {
		LogUtils.debug("tag", "执行加载更多");
		// Another page exists while the rows loaded so far are fewer than totalCount. With 45 rows
		// and size 20, pages 2 and 3 load (20 < 45, 40 < 45), and the next pull stops at 60 >= 45.
		if (pageIndex * Integer.parseInt(pageSize) < totalCount) {
			showLoading = false;
			pageIndex++;
			new LoadCaseTask().execute();
		} else {
			listView.stopLoadMore();
			ToastUtils2.showToast(mContext, "加载完成");
		}
	}

	/**
	 * Gives the socket send three seconds before reading its result, with the shared loading
	 * dialog showing meanwhile. On success it stores the chat, records and notifies as fromType
	 * allows, then chains SendRecommendTask, which dismisses the dialog.
	 */
	public class SendChatTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在处理，请等待...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {// 等待3s后再根据发送结果判断
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LogUtils.debug("chat", "发送判断" + currentChat.falg);
			long id = 10000000L;
			// The Command matched to currentChat decides whether the chat also goes into the chat
			// list table.
			Command command = CommandControl.getCommandEntityByCommand(currentChat);
			if (currentChat.falg.equals("1")) {
				chatDbManager.insertToIM(currentChat, command.isInsertChatListTable(currentChat), true);
				ArrayList<TelviVel> li = new ArrayList<TelviVel>();
				try {
					li = chatDbManager.getChatList(currentChat.user_key, (int) id);
				} catch (Exception e) {
				}
				if (li != null) {
					for (TelviVel chatInfo : li) {
						if (chatInfo.isComMsg == 1) {
							break;
						}
					}
				}
				// A local record is kept only for customers from demands; the notice is skipped
				// only for fromType 1.
				if (fromType == 0) {
					uploadRecommend();
				}
				// Cleared before SendRecommendTask runs, which reads selectedCases rather than
				// currentChat.
				currentChat = null;
				if (fromType != 1) {
					pushCaseNotice();
				}
				new SendRecommendTask().execute();
			} else {
				// The dialog is dismissed here on failure because SendRecommendTask never starts.
				loadingDialog.dismiss();
				ToastUtils2.showToast(mContext, "房源推荐失败，请稍后再试");
				currentChat = null;
			}
		}
	}

	/**
	 * Shows caseList with tap-to-toggle single selection. The check state lives in each Case's
	 * checked field, so it survives adapter rebuilds until page 1 is reloaded.
	 */
	class CaseListAdapter extends BaseListAdapter<Case> {

		public CaseListAdapter(Context context, List<Case> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ItemHolder holder = null;
			// Rows are inflated once and their views cached in an ItemHolder tag, so recycled rows
			// skip findViewById.
			if (null == convertView) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tuijianhouse_item, null);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_ckeck);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.picImage = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.shareImage = (ImageView) convertView.findViewById(R.id.iv_fx);
				holder.hitsText = (TextView) convertView.findViewById(R.id.tv_hits);
				holder.roomText = (TextView) convertView.findViewById(R.id.tv_room);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final Case houseInfo = mValues.get(position);
			holder.checkBox.setBackgroundResource(R.drawable.enckecked);
			boolean isSelect = houseInfo.checked;
			if (isSelect) {
				holder.checkBox.setBackgroundResource(R.drawable.checked);
			} else {
				holder.checkBox.setBackgroundResource(R.drawable.enckecked);
			}
			holder.nameText.setText("" + houseInfo.casename);
			holder.roomText.setText(houseInfo.realestate);
			holder.timeText.setText(buildSubtitle(houseInfo));
			// A new listener is set on each bind so that it captures this row's case.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the checked case unchecks every row and leaves selectedCases empty.
					// Tapping another case unchecks all rows, checks that one and makes it the
					// only entry.
					boolean isSelect = houseInfo.checked;
					selectedCases.clear();
					if (isSelect) { // 取消选中逻辑
						for (Case hourseInfoData : mValues) {
							hourseInfoData.checked = false;
						}
						selectedCases.remove(houseInfo);
					} else { // 选中逻辑（单选）
						for (Case hourseInfoData : mValues) {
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

		/**
		 * Joins room, area and budget with spaces and appends the weekly click count. Room "3室",
		 * area "120㎡", empty budget and weekhit "15" give "3室 120㎡ 点击15次"; trim drops the trailing
		 * space when weekhit is empty.
		 */
		private String buildSubtitle(Case houseList) {
			StringBuffer sb = new StringBuffer();
			if (!StringUtils.isNullOrEmpty(houseList.caseroomname)) {
				sb.append(houseList.caseroomname + " ");
			}
			if (!StringUtils.isNullOrEmpty(houseList.area)) {
				sb.append(houseList.area + " ");
			}
			if (!StringUtils.isNullOrEmpty(houseList.yusuan)) {
				sb.append(houseList.yusuan + " ");
			}
			if (!StringUtils.isNullOrEmpty(houseList.weekhit)) {
				sb.append("点击" + houseList.weekhit + "次");
			}
			return sb.toString().trim();
		}

		/**
		 * View holder stored in each row's tag; getItemView fills only some of these fields.
		 */
		public class ItemHolder {
			public ImageView checkBox;
			public TextView nameText;
			public ImageView picImage;
			public ImageView shareImage;
			public TextView hitsText;
			public TextView roomText;
			public TextView timeText;
			public Button shareButton;
			public Button editButton;
			public Button deleteButton;
			public Button callButton;
			public Button cancelButton;
			public View divider;
		}

	}

	/**
	 * Reports the recommendation to the server after the chat has been stored, then closes the
	 * screen with result 100 on an "ok" reply.
	 */
	class SendRecommendTask extends AsyncTask<Void, Void, TuijanHouse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TuijanHouse doInBackground(Void... params) {
			TuijanHouse tuijianhouse = loadRecommendHouse();
			return tuijianhouse;
		}

		@Override
		protected void onPostExecute(TuijanHouse result) {
			handleRecommendResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Builds a SendToQiankeWap request from the first selected case and the agent's city, user
		 * name and display name. Any exception from ImageUploader.request yields null, which
		 * handleRecommendResult treats as failure.
		 */
		protected TuijanHouse loadRecommendHouse(Void... params) {
			Case TJhouse = selectedCases.get(0);
			TuijanHouse tuijianHouse = null;
			Map<String, String> value = new HashMap<String, String>();
			value.put("messagename", "SendToQiankeWap");
			LogUtils.debug("chat", "guids = 8f0abfcf-1409046055075-38937c51");
			value.put("guids", "house.recommend");
			value.put("style", TJhouse.casestyle);
			value.put("city", mApp.getUserInfo2().cityname);
			value.put("username", mApp.getUserInfo2().soufunname);
			value.put("model", TJhouse.caseroomname);
			value.put("area", TJhouse.area);
			value.put("budget", TJhouse.yusuan);
			String str;
			if ("1".equals(mApp.getUserInfo2().getIs4s_type())) {
				str = mApp.getUserInfo2().companyname;
			} else {
				str = mApp.getUserInfo2().realname;
			}
			value.put("agentName", str);
			try {
				tuijianHouse = ImageUploader.request(value, TuijanHouse.class);
				LogUtils.debug("message", "warp返回结果" + tuijianHouse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tuijianHouse;
		}

		protected void handleRecommendResult(TuijanHouse result) {
			super.onPostExecute(result);
			// The loading dialog from SendChatTask is dismissed whatever the outcome; only root
			// "ok" counts as success, which sets result code 100 and finishes.
			if (!isCancelled()) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result != null && "ok".equals(result.root)) {
					new RecommendCustomerManager(mContext);
					ToastUtils2.showToast(mContext, "已将案例推荐给客户，请耐心等待客户接受");
					Intent intent = new Intent();
					setResult(100, intent);
					finish();
				} else {
					ToastUtils2.showToast(mContext, "房源推荐失败！");
				}
			}

		}

	}

	/**
	 * Fetches one page of cases with the current sort, page, size and search filters. Page 1
	 * replaces the list and later pages are appended; pageIndex steps back when a later page fails
	 * or comes back empty.
	 */
	class LoadCaseTask extends AsyncTask<Void, Void, QueryResult<Case>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created once and reused, though SendChatTask may have replaced it with its own
			// dialog.
			if (loadingDialog == null) {
				loadingDialog = ToastUtils2.createLoadingDialog(mContext, null);
			}
			// Only first-page loads started outside refresh and load more block the screen.
			if (pageIndex == 1 && showLoading) {
				loadingDialog.show();
			}
		}

		@Override
		protected QueryResult<Case> doInBackground(Void... params) {
			QueryResult<Case> list = null;
			UserInfo user = mApp.getUserInfo2();
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "CaseSearch");
			map.put("solvivoId", user.soufunid);

			map.put("sort", "" + (sortIndex + 1));// 1-最新上传 2-最后刷新 3-点击量
			map.put("Page", "" + pageIndex);
			map.put("Size", pageSize);

			map.put("caseId", caseIdFilter);
			map.put("estateName", estateNameFilter);
			map.put("beginTime", beginTimeFilter);
			map.put("endTime", endTimeFilter);

			try {
				list = ImageUploader.requestQueryResult(map, "case", Case.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(QueryResult<Case> result) {
			super.onPostExecute(result);
			// Restored first so that the next tab or search load shows the dialog again.
			showLoading = true;
			listView.stopLoadMore();
			listView.stopRefresh();
			if (!this.isCancelled()) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A null result or a null list means the request failed. On page 1 the list is
				// emptied and the error image is offered for retry. On later pages pageIndex steps
				// back so the same page is requested next time, and the rows already shown stay.
				if (result != null) {
					List<Case> list = result.getList();
					if (list == null) {
						if (pageIndex == 1) {
							selectedCases.clear();
							caseList.clear();
							caseAdapter = new CaseListAdapter(mContext, caseList);
							listView.setAdapter(caseAdapter);
							confirmButton.setVisibility(View.GONE);
							errorImage.setVisibility(View.VISIBLE);
							noDataText.setVisibility(View.GONE);
							ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
						} else {
							pageIndex--;
							confirmButton.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.GONE);
							noDataText.setVisibility(View.GONE);
							ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
						}
					} else {
						// Integer.parseInt throws NumberFormatException if count is null or not a
						// number.
						totalCount = Integer.parseInt(result.count);
						if (list.size() > 0) {
							confirmButton.setVisibility(View.VISIBLE);
							errorImage.setVisibility(View.GONE);
							noDataText.setVisibility(View.GONE);
							// Page 1 replaces the rows and drops the selection because the Case
							// objects are new. Later pages append and rebuild the adapter over the
							// same list, so checked flags on older rows remain.
							if (pageIndex == 1) {
								selectedCases.clear();
								caseList.clear();
								caseList.addAll(list);
								caseAdapter = new CaseListAdapter(mContext, caseList);
								listView.setAdapter(caseAdapter);
							} else {
								caseList.addAll(list);
								caseAdapter = new CaseListAdapter(mContext, caseList);
								listView.setAdapter(caseAdapter);
								// Scrolls to position AppConfig.listPageSize times the number of
								// earlier pages; page 3 goes to 2 × listPageSize.
								listView.setSelection(AppConfig.listPageSize * (pageIndex - 1));
							}
						} else {
							// An empty page 1 shows the no-data text instead of the error image;
							// an empty later page only steps pageIndex back.
							if (pageIndex == 1) {
								selectedCases.clear();
								caseList.clear();
								caseAdapter = new CaseListAdapter(mContext, caseList);
								listView.setAdapter(caseAdapter);
								confirmButton.setVisibility(View.GONE);
								errorImage.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
							} else {
								pageIndex--;
								confirmButton.setVisibility(View.VISIBLE);
								errorImage.setVisibility(View.GONE);
								noDataText.setVisibility(View.GONE);
							}
						}
					}
				} else {
					if (pageIndex == 1) {
						selectedCases.clear();
						caseList.clear();
						caseAdapter = new CaseListAdapter(mContext, caseList);
						listView.setAdapter(caseAdapter);
						confirmButton.setVisibility(View.GONE);
						errorImage.setVisibility(View.VISIBLE);
						noDataText.setVisibility(View.GONE);
						ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
					} else {
						pageIndex--;
						confirmButton.setVisibility(View.VISIBLE);
						errorImage.setVisibility(View.GONE);
						noDataText.setVisibility(View.GONE);
						ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
