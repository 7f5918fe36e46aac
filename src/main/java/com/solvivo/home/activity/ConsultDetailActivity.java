/*
 * Shows the bid passed in by intent and lets the user reach its contact by a server-placed
 * call-back, a single SMS, or an in-app chat. onCreate reads the Bid and an optional Chat from the
 * intent, binds and fills the views, then sends GetCallAndMsgInfo; the parsed reply is kept in
 * callAndMsgInfo. That object gates the call and SMS buttons and is updated in place by later
 * TaskCallBack and TaskSendMsg replies. Every request is an httpClient.get whose params hold a
 * messagename plus the task id and the logged-in user's soufunid. The static backPressed flag is
 * cleared on each resume and set when the user backs out.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.CallAndMsgInfo;
import com.solvivo.jc.entity.NetResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.chatmanager.tools.Tools;
import com.solvivo.telvivel.manager.ChatDbManager;

import java.util.HashMap;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

public class ConsultDetailActivity extends BaseActivity implements View.OnClickListener {
	private Button btnCall, btnConsult;
	private LinearLayout llCall, llName, llTel, llMail, llEstate, llArea, llPrice, llHuxing, llStyle, llReq;
	private TextView tvName, tvTel, tvMail, tvEstate, tvArea, tvPrice, tvHuxing, tvStyle, tvReq;

	private String cachedName;
	private String cachedPhone;
	private Dialog progressDialog;
	/**
	 * Null until a GetCallAndMsgInfo reply parses, whatever its status; the send and call handlers
	 * in onClick do nothing while it is null.
	 */
	private CallAndMsgInfo callAndMsgInfo;
	private EditText etPhone;
	private Button btnSend;
	private ConfirmDialog confirmDialog;
	/**
	 * Static, so it is shared by every instance of this activity rather than kept per screen.
	 */
	public static boolean backPressed = false;
	/**
	 * Comes from the optional "cBid" extra; when that is absent it stays null until the first
	 * consult click builds one, and later clicks reuse it.
	 */
	private Chat chat;
	private ChatDbManager chatDbManager;
	/**
	 * Replaced in onCreate by the "bidWanted" extra, so the intent must carry a Bid: the toString
	 * call below and the field reads in fillBidInfo and every request need it non-null.
	 */
	private Bid bid = new Bid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.consult_detail);
		setTitle("我要应标");
		setLeft1("返回");
		showBackButton(true);

		chatDbManager = new ChatDbManager(context);
		bid = (Bid) getIntent().getSerializableExtra("bidWanted");
		LogUtils.debug("cj", bid.toString());
		chat = (Chat) getIntent().getSerializableExtra("cBid");
		bindViews();
		// Runs after bindViews because it writes to the bound rows and to btnCall.
		fillBidInfo(bid);
		setClickListeners();
		// Sent last, once the views exist, since its callbacks write to btnCall and etPhone.
		requestCallAndMsgInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		backPressed = false;
	}

	private void bindViews() {
		btnCall = (Button) findViewById(R.id.btn_call);
		btnConsult = (Button) findViewById(R.id.btn_consult);
		llCall = (LinearLayout) findViewById(R.id.ll_call);
		llName = (LinearLayout) findViewById(R.id.ll_name);
		tvName = (TextView) findViewById(R.id.my_name);
		llTel = (LinearLayout) findViewById(R.id.ll_tel);
		tvTel = (TextView) findViewById(R.id.my_tel);
		llMail = (LinearLayout) findViewById(R.id.ll_mail);
		tvMail = (TextView) findViewById(R.id.my_mail);
		llEstate = (LinearLayout) findViewById(R.id.ll_estate);
		tvEstate = (TextView) findViewById(R.id.my_estate);
		llArea = (LinearLayout) findViewById(R.id.ll_area);
		tvArea = (TextView) findViewById(R.id.my_area);
		llPrice = (LinearLayout) findViewById(R.id.ll_price);
		tvPrice = (TextView) findViewById(R.id.my_price);
		llHuxing = (LinearLayout) findViewById(R.id.ll_huxing);
		tvHuxing = (TextView) findViewById(R.id.my_huxing);
		llStyle = (LinearLayout) findViewById(R.id.ll_style);
		tvStyle = (TextView) findViewById(R.id.my_style);
		llReq = (LinearLayout) findViewById(R.id.ll_req);
		tvReq = (TextView) findViewById(R.id.my_req);
		etPhone = (EditText) findViewById(R.id.et_phone);
		btnSend = (Button) findViewById(R.id.btn_send);
	}

	private void setClickListeners() {
		btnCall.setOnClickListener(this);
		btnConsult.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	/**
	 * Each row is shown only when its Bid field is non-null and non-empty and hidden with GONE
	 * otherwise, so an empty field takes up no space.
	 */
	private void fillBidInfo(Bid bid) {
		// 联系人姓名
		if (!StringUtils.isNullOrEmpty(bid.username)) {
			llName.setVisibility(View.VISIBLE);
			tvName.setText(bid.username);
		} else {
			llName.setVisibility(View.GONE);
		}
		// 电话号码
		if (!StringUtils.isNullOrEmpty(bid.mobile)) {
			llTel.setVisibility(View.VISIBLE);
			btnCall.setVisibility(View.VISIBLE);
			// Only numbers longer than 11 characters go through StringUtils.formatMobile; an
			// 11-digit number is shown as given.
			if (bid.mobile.length() > 11) {
				tvTel.setText(StringUtils.formatMobile(bid.mobile));
			} else {
				tvTel.setText(bid.mobile);
			}

		} else {
			llTel.setVisibility(View.GONE);
			btnCall.setVisibility(View.GONE);
		}
		// 邮箱
		if (!StringUtils.isNullOrEmpty(bid.email)) {
			llMail.setVisibility(View.VISIBLE);
			tvMail.setText(bid.email);
		} else {
			llMail.setVisibility(View.GONE);
		}
		// 小区名称
		if (!StringUtils.isNullOrEmpty(bid.estatename)) {
			llEstate.setVisibility(View.VISIBLE);
			tvEstate.setText(bid.estatename);
		} else {
			llEstate.setVisibility(View.GONE);
		}
		// 面积
		if (!StringUtils.isNullOrEmpty(bid.area)) {
			llArea.setVisibility(View.VISIBLE);
			// The unit is appended to the raw string, so an area of "90" shows as "90平米" and a
			// price of "120" as "120万".
			tvArea.setText(bid.area + "平米");
		} else {
			llArea.setVisibility(View.GONE);
		}
		// 总价
		if (!StringUtils.isNullOrEmpty(bid.price)) {
			llPrice.setVisibility(View.VISIBLE);
			tvPrice.setText(bid.price + "万");
		} else {
			llPrice.setVisibility(View.GONE);
		}
		// 户型
		if (!StringUtils.isNullOrEmpty(bid.room)) {
			llHuxing.setVisibility(View.VISIBLE);
			tvHuxing.setText(bid.room);
		} else {
			llHuxing.setVisibility(View.GONE);
		}
		// 装修类型
		if (!StringUtils.isNullOrEmpty(bid.style)) {
			llStyle.setVisibility(View.VISIBLE);
			tvStyle.setText(bid.style);
		} else {
			llStyle.setVisibility(View.GONE);
		}
		// 任务内容
		if (!StringUtils.isNullOrEmpty(bid.taskcontent)) {
			llReq.setVisibility(View.VISIBLE);
			tvReq.setText(bid.taskcontent);
		} else {
			llReq.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求外呼次数和短信发送状态
	 */
	private void requestCallAndMsgInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "GetCallAndMsgInfo");
		params.put("taskid", bid.taskid);// 任务id
		params.put("soufunid", mApp.getUserInfo().soufunid);// 登陆用户的ID
		httpClient.get(params, new AjaxCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			}

			@Override
			public void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			// Status 1 updates the buttons, any other status toasts the server's message, and both
			// return early. A null body or a reply that does not parse reaches loadFailure, whose
			// listener reissues this same request.
			public void handleSuccess(String t) {
				super.onSuccess(t);
				loadSuccess();
				if (t != null) {
					callAndMsgInfo = JsonParser.parse(t, CallAndMsgInfo.class);
					if (callAndMsgInfo != null) {
						// 返回状态1：成功
						if (callAndMsgInfo.getStatus() == 1) {
							// The label carries the remaining count, e.g. a callCount of 3 gives
							// "外呼(3)".
							btnCall.setText("外呼(" + callAndMsgInfo.getCallCount() + ")");
							// A count of 0 only swaps the background; the btn_call branch of
							// onClick is what stops the dialog from opening.
							if (callAndMsgInfo.getCallCount() == 0) {
								btnCall.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
							}
							// An isSendMsg of 1 replaces the number with a sent notice and locks
							// the field so it cannot be edited.
							if (callAndMsgInfo.getIsSendMsg() == 1) {
								etPhone.setText("已发送短信");
								btnSend.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
								etPhone.setFocusable(false);
								etPhone.setEnabled(false);
							} else {
								etPhone.setText(callAndMsgInfo.getSendMsgMobile());
								// Moves the cursor to the end of the prefilled number, or to 0
								// when no number is stored.
								etPhone.setSelection(etPhone.getText().length());
							}

						} else {
							ToastUtils.showToast(context, callAndMsgInfo.getMessage());
						}
						return;
					}
				}
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestCallAndMsgInfo();
					}
				});
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestCallAndMsgInfo();
					}
				});
			}
		}, true);

	}

	/**
	 * The progress dialog is created in onStart and dismissed in both the success and failure
	 * paths, so it closes whatever the outcome.
	 */
	private void sendSmsTask(final String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "TaskSendMsg");
		params.put("taskid", bid.taskid);
		params.put("soufunid", mApp.getUserInfo().soufunid);
		params.put("mobile", phone);
		httpClient.get(params, new AjaxCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(context, "正在发送...");
			}

			@Override
			public void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (t != null) {
					NetResult netResult = JsonParser.parse(t, NetResult.class);
					if (netResult != null) {
						if (netResult.getStatus() == 1) {
							// Marking the cached info as sent makes later btn_send presses do
							// nothing without refetching the state.
							callAndMsgInfo.setIsSendMsg(1);
							ToastUtils.showToast(context, "发送成功");
							btnSend.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
							etPhone.setFocusable(false);
							etPhone.setEnabled(false);
						} else {
							ToastUtils.showToast(context, netResult.getMessage());
						}
						return;
					}
				}
				// Reached only when the body is null or does not parse as a NetResult.
				ToastUtils.showToast(context, "发送失败，请重新发送");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
			}

		}, true);
	}

	/**
	 * 请求回拨
	 */
	private void requestCallBack(final String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "TaskCallBack");
		params.put("taskid", bid.taskid);
		params.put("soufunid", mApp.getUserInfo().soufunid);
		params.put("mobile", phone);
		httpClient.get(params, new AjaxCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.showProgressDialog(context, "正在外呼...");
			}

			@Override
			public void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (t != null) {
					NetResult netResult = JsonParser.parse(t, NetResult.class);
					if (netResult != null) {
						if (netResult.getStatus() == 1) {
							// The remaining count comes from this reply; e.g. a returned callCount
							// of 0 sets the label to "外呼(0)", swaps the background and makes
							// btn_call stop opening the dialog.
							callAndMsgInfo.setCallCount(netResult.getCallCount());
							btnCall.setText("外呼(" + netResult.getCallCount() + ")");
							if (netResult.getCallCount() == 0) {
								btnCall.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
							}
							ToastUtils.showToast(context, "请等待回拨");
						} else {
							ToastUtils.showToast(context, netResult.getMessage());
						}
						return;
					}
				}
				ToastUtils.showToast(context, "外呼失败，请重新请求");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast(context, "网络连接失败请检查网络设置后重试");
			}

		}, true);
	}

	/**
	 * 展示外呼的dialog
	 */
	private void showCallDialog() {
		// The dialog offers the stored call-back number (rb_default) or a typed one (rb_new); the
		// field starts disabled so the stored number is the initial choice.
		final Dialog dialog = new Dialog(context, R.style.Theme_Light_Dialog);
		// Touching outside does not close the dialog, so only btn_left or btn_right dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_task, null);
		final EditText editText = (EditText) view.findViewById(R.id.et_new);
		editText.setFocusable(false);
		editText.setEnabled(false);
		editText.setFocusableInTouchMode(false);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
		Button btn_left = (Button) view.findViewById(R.id.btn_left);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_default) {
					// Clearing the text matters: btn_left treats an empty, unfocusable field as a
					// request for the stored number.
					editText.getText().clear();
					editText.setFocusable(false);
					editText.setEnabled(false);
					editText.setFocusableInTouchMode(false);
					ToastUtils.hideSoftInput(context, editText);
				} else if (checkedId == R.id.rb_new) {
					editText.setFocusable(true);
					editText.setEnabled(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					ToastUtils.showSoftInputDelayed(context, editText, 300L);
				}
			}

		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text with the field locked means the default choice, so the call goes to
				// callAndMsgInfo.getCallMobile(); empty text with rb_new active only asks for a
				// number and keeps the dialog open.
				String phone = editText.getText().toString();
				if (StringUtils.isNullOrEmpty(phone)) {
					if (!editText.isFocusable()) {
						if (dialog != null) {
							dialog.dismiss();
						}
						requestCallBack(callAndMsgInfo.getCallMobile());
					} else {
						ToastUtils.showToast(context, "请输入手机号码");
					}
				} else if (StringUtils.isMobileNumber(phone) || StringUtils.isMobileNumber(phone)) {
					if (dialog != null) {
						dialog.dismiss();
					}
					requestCallBack(phone);
				} else {
					ToastUtils.showToast(context, "请输入正确的号码");
				}
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * The dialog is kept in a field so its own listener can dismiss it; the left button confirms
	 * and sends, the right one only closes.
	 */
	private void confirmSendSms(final String phone) {
		confirmDialog = new ConfirmDialog(context, "", "是否发送？", "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void leftClick(String str) {
				confirmDialog.dismiss();
				sendSmsTask(phone);
			}

			@Override
			public void rightClick() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}
	@Override
	public void onClick(View v) {
		// Passes the click to BaseActivity first, then handles this screen's three buttons by id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			// callAndMsgInfo is only set once GetCallAndMsgInfo returns, so pressing this before
			// that reply, or after a failed reply, does nothing. An isSendMsg of 1 makes the
			// button do nothing, because only one SMS is allowed per task.
			if (callAndMsgInfo != null && callAndMsgInfo.getIsSendMsg() != 1) {
				// The number sent is whatever the field holds, either the one prefilled from the
				// server or one the user typed.
				String phone = etPhone.getText().toString();
				if (StringUtils.isNullOrEmpty(phone)) {
					ToastUtils.showToast(context, "请输入手机号码");
				} else if (StringUtils.isMobileNumber(phone)) {
					confirmSendSms(phone);
				} else {
					ToastUtils.showToast(context, "请输入正确的手机号码");
				}
			}
			break;
		case R.id.btn_call:
			// The event is tracked before the gate below, so presses that open no dialog are still
			// counted.
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "咨询详情页", "点击", "打电话");
			// A count of 0 means no call-backs are left, so the dialog is not shown.
			if (callAndMsgInfo != null && callAndMsgInfo.getCallCount() != 0) {
				showCallDialog();
			}
			break;
		case R.id.btn_consult:

			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "咨询详情页", "点击", "在线咨询");
			Intent intent = new Intent(context, ChatActivity.class);
			// A chat is built only when none came in the intent; it is stored in this.chat, so it
			// is built at most once per activity.
			if (chat == null) {
				UserInfo userInfo = mApp.getUserInfo();
				// 未设置的字段取自一个空的Chat的默认值
				Chat defaultChat = new Chat();
				this.chat = new Chat();

				this.chat.command = "chat";
				// form is "h:" plus the logged-in user's soufunname, and sendto is "dl:" plus the
				// bid's soufunname or the fixed id when that is empty.
				this.chat.form = "h:" + mApp.getUserInfo().soufunname;
				this.chat.dataname = null;
				if (!StringUtils.isNullOrEmpty(bid.soufunname)) {
					this.chat.sendto = "dl:" + bid.soufunname;
				} else {
					this.chat.sendto = "dl:" + "100000000000001";
				}
				// The user names mirror form and sendto, so user_key below combines both
				// addresses.
				this.chat.username = this.chat.form;
				this.chat.tousername = this.chat.sendto;
				this.chat.message = "";
				this.chat.type = "home";
				this.chat.clienttype = "phone";
				this.chat.sendtime = Tools.getDate();
				this.chat.messagetime = this.chat.sendtime;
				this.chat.datetime = Tools.getDateTime(this.chat.sendtime);
				this.chat.state = "0";
				// For example, a username of "h:a" and a sendto of "dl:b" give "h:a_dl:bchat_".
				this.chat.user_key = this.chat.username + "_" + this.chat.sendto + "chat_";
				this.chat.newcount = 0;
				this.chat.isComMsg = 0;
				this.chat.ip = defaultChat.ip;
				this.chat.typeid = defaultChat.typeid;
				this.chat.port = defaultChat.port;
				this.chat.City = defaultChat.City;
				this.chat.business_id = defaultChat.business_id;
				this.chat.token = defaultChat.token;
				this.chat.projname = defaultChat.projname;
				this.chat.projinfo = defaultChat.projinfo;
				this.chat.housetype = "yingbiao";
				if (!StringUtils.isNullOrEmpty(bid.soufunname)) {
					this.chat.name = bid.soufunname;
				} else {
					this.chat.name = "";
				}

				// An is4s_type of "1" shows the company name as the agent name; any other value,
				// null included, shows the user's real name.
				if ("1".equals(userInfo.is4s_type)) {
					this.chat.agentname = userInfo.companyname;
				} else {
					this.chat.agentname = userInfo.realname;
				}
				this.chat.agentcity = mApp.getUserInfo().cityname;
				this.chat.agentId = mApp.getUserInfo().soufunid;
				// Takes housetype from the empty Chat, not the "yingbiao" value set on this.chat
				// above.
				this.chat.saleorLease = defaultChat.housetype;
				this.chat.shopType = defaultChat.shopType;
				this.chat.shopID = defaultChat.shopID;
				this.chat.msgPageName = defaultChat.msgPageName;
				this.chat.mallName = defaultChat.mallName;

				this.chat.msgContent = "";
				this.chat.housetitle = defaultChat.housetitle;
				this.chat.comarea = defaultChat.comarea;
				this.chat.houseprice = defaultChat.houseprice;
				this.chat.housecity = defaultChat.housecity;
				this.chat.purpose = defaultChat.purpose;
				// A fresh random key is drawn each time a chat is built here.
				this.chat.messagekey = UUID.randomUUID().toString();
				this.chat.falg = "0";
			}

			intent.putExtra("nickname", bid.username);
			// Like the chat's sendto, this falls back to the fixed id when bid.soufunname is empty.
			intent.putExtra("form", "dl:" + (StringUtils.isNullOrEmpty(bid.soufunname) ? "100000000000001" : bid.soufunname));
			// sendtowhere reads chat.form, so a chat passed in the intent supplies its own form
			// instead of the "h:" address built above.
			intent.putExtra("sendtowhere", chat.form);
			intent.putExtra("onLine", "1");

			// ChatActivity receives only the nickname, form, sendtowhere and onLine extras set
			// here.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is set after super.onBackPressed(), and finish() then closes this screen
		// explicitly.
		backPressed = true;
		ConsultDetailActivity.this.finish();
	}

}
