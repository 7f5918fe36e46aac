/*
 * Shows a bid passed in through the launching Intent and lets the user call back the bidder, text
 * them or open a chat. onCreate reads the Bid and optional chat record, fills the detail rows,
 * binds the buttons and then fetches the call and SMS quota with loadCallInfo. The parsed callInfo
 * is shared state: onClick checks it before opening the call dialog or the send confirmation, and
 * requestCallBack and sendSms update it after a successful post. Calls and SMS go through a dialog
 * first (showCallDialog, confirmSendSms), and each post shows progressDialog until its callback
 * dismisses it.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.CallAndMsgInfo;
import com.solvivo.jc.entity.NetResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.manager.ChatDbManager;

import java.util.HashMap;
import java.util.UUID;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我要应标
 */
public class ConsultDetailActivity extends BaseActivity implements
		OnClickListener {
	private Button btnCall, btnConsult;
	private TextView tvName, tvTel, tvMail, tvEstate, tvArea, tvPrice,
			tvHuxing, tvStyle, tvReq;
	private LinearLayout llName, llTel, llMail, llCall, llEstate, llArea,
			llPrice, llHuxing, llStyle, llReq;
	/**
	 * The default instance is replaced in onCreate by the Intent extra, and every later use
	 * dereferences bid without a null check, so the extra "bidWanted" must be present.
	 */
	private Bid bid = new Bid();
	/**
	 * Stays null until loadCallInfo parses a response; the send and call branches of onClick do
	 * nothing while it is null.
	 */
	private CallAndMsgInfo callInfo;
	/**
	 * Taken from the Intent extra "cBid" when supplied; otherwise it is built on the first consult
	 * click and reused on later clicks.
	 */
	private TelviVel chatInfo;
	/**
	 * Created in onStart of sendSms and requestCallBack and dismissed in both their result and
	 * failure handlers, so only the latest request's dialog is referenced.
	 */
	private Dialog progressDialog;
	private ConfirmDialog confirmDialog;
	/**
	 * Static, so the value is shared by all instances of this activity and outlives them; it is
	 * set on back press and cleared on resume.
	 */
	public static boolean isBackPressed = false;
	private ChatDbManager chatDbManager;
	private EditText etPhone;
	private Button btnSend;
	private String cachedName,cachedMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.consult_detail);
		setTitle("我要应标");
		setLeft1("返回");
		isShouldHideInput(true);
        chatDbManager = new ChatDbManager(mContext);
		bid = (Bid) getIntent().getSerializableExtra("bidWanted");

		// Calls toString on bid right after the extra is read, so a missing "bidWanted" extra
		// fails here.
		LogUtils.log("cj", bid.toString());
		chatInfo = (TelviVel) getIntent().getSerializableExtra("cBid");
        
		// Views must be looked up before fillBidInfo and bindClickListeners use them, and
		// loadCallInfo comes last because its callback writes into those views.
		initViews();
		fillBidInfo(bid);
		bindClickListeners();
		loadCallInfo();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the back-press flag each time the screen returns to the foreground.
        isBackPressed = false;
    }

	/**
	 * 初始化View
	 */
	private void initViews() {
		btnCall = (Button) findViewById(R.id.btn_call);
		btnConsult = (Button) findViewById(R.id.btn_consult);

		llCall = (LinearLayout) findViewById(R.id.ll_call);

		// Each ll* row wraps its tv* value, so fillBidInfo can hide the whole row, label included,
		// when the value is empty.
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

		// Holds the SMS target number; loadCallInfo prefills or locks it depending on whether a
		// message was already sent.
		etPhone = (EditText) findViewById(R.id.et_phone);
		btnSend = (Button) findViewById(R.id.btn_send);
	}

	/**
	 * 绑定监听
	 */
	private void bindClickListeners() {
		btnCall.setOnClickListener(this);
		btnConsult.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	/**
	 * 显示详情信息
	 * 
	 * @param bid
	 */
	private void fillBidInfo(Bid bid) {
		// Every field follows the same rule: non-empty shows the row and sets the text, empty sets
		// GONE so the row takes no space.
		if (!StringUtils.isEmpty(bid.username)) {
			llName.setVisibility(View.VISIBLE);
			tvName.setText(bid.username);
		} else {
			llName.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.mobile)) {
			llTel.setVisibility(View.VISIBLE);
			// The call button is shown and hidden together with the phone row, so a bid without a
			// mobile offers no callback.
			btnCall.setVisibility(View.VISIBLE);
			// Numbers longer than 11 characters go through StringUtils.formatMobile; 11 characters
			// or fewer are shown as stored.
			if(bid.mobile.length() > 11){
				tvTel.setText(StringUtils.formatMobile(bid.mobile));
			}else{
				tvTel.setText(bid.mobile);
			}
		} else {
			llTel.setVisibility(View.GONE);
			btnCall.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.email)) {
			llMail.setVisibility(View.VISIBLE);
			tvMail.setText(bid.email);
		} else {
			llMail.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.estatename)) {
			llEstate.setVisibility(View.VISIBLE);
			tvEstate.setText(bid.estatename);
		} else {
			llEstate.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.area)) {
			llArea.setVisibility(View.VISIBLE);
			// Units are appended to the raw value, e.g. area "90" shows as "90平米" and price "50"
			// as "50万".
			tvArea.setText(bid.area + "平米");
		} else {
			llArea.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.price)) {
			llPrice.setVisibility(View.VISIBLE);
			tvPrice.setText(bid.price + "万");
		} else {
			llPrice.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.room)) {
			llHuxing.setVisibility(View.VISIBLE);
			tvHuxing.setText(bid.room);
		} else {
			llHuxing.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.style)) {
			llStyle.setVisibility(View.VISIBLE);
			tvStyle.setText(bid.style);
		} else {
			llStyle.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(bid.taskcontent)) {
			llReq.setVisibility(View.VISIBLE);
			tvReq.setText(bid.taskcontent);
		} else {
			llReq.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载电话信息
	 */
	private void loadCallInfo() {
		// Asks the server for this task's call and SMS state for the current user, keyed by taskid
		// and soufunid.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("messagename", "GetCallAndMsgInfo");
		parameter.put("taskid", bid.taskid);
		parameter.put("soufunid", mApp.getUserInfo2().soufunid);

		mHttpApi.post(parameter, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				handleResult(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				// loadStart runs before the request, and each outcome below ends in loadSuccess or
				// loadFailure.
				loadStart();
			}

			public void handleResult(String result) {
				super.onSuccess(result);
				// Marks loading done before parsing, so a failed parse below switches to the
				// failure view through loadFailure.
				loadSuccess();
				if (result != null) {
					callInfo = JsonParser
							.parse(result, CallAndMsgInfo.class);
					if (callInfo != null) {
						// Only status 1 fills the controls; any other status just shows the
						// server's message.
						if (callInfo.getStatus() == 1) {
							// The label carries the remaining call count, e.g. a count of 3 gives
							// "外呼(3)".
							btnCall.setText("外呼(" + callInfo.getCallCount()
									+ ")");
							// At zero the button gets the selected background; onClick also
							// refuses to open the call dialog when the count is 0.
							if (callInfo.getCallCount() == 0) {
								btnCall.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
							}
							// A value of 1 means an SMS was already sent for this task, so the
							// input is locked and shows a notice instead of a number.
							if (callInfo.getIsSendMsg() == 1) {
								etPhone.setText("已发送短信");
								btnSend.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
								etPhone.setFocusable(false);
								etPhone.setEnabled(false);
							} else {
								etPhone.setText(callInfo.getSendMsgMobile());
								// Moves the cursor to the end of the prefilled number, or to 0
								// when no number is stored.
								etPhone.setSelection(etPhone.getText().length());
							}
						} else {
							ToastUtils2.showToast(mContext,
									callInfo.getMessage());
						}
					} else {
						// A response that does not parse offers a retry that calls loadCallInfo
						// again, as do the null-response and network-failure branches.
						loadFailure(new OnClickListener() {

							@Override
							public void onClick(View v) {
								loadCallInfo();
							}
						});
					}
				} else {
					loadFailure(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadCallInfo();
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadFailure(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadCallInfo();
					}
				});
			}
		}, true);
	}

	/**
	 * 请求发送短信
	 */
	private void sendSms(String mobile) {
		// Posts the SMS request for this task to the number entered in etPhone.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("messagename", "TaskSendMsg");
		parameter.put("taskid", bid.taskid);
		parameter.put("soufunid", mApp.getUserInfo2().soufunid);
		parameter.put("mobile", mobile); 

		mHttpApi.post(parameter, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				handleResult(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog is stored in the field so handleResult and onFailure can dismiss it.
				progressDialog = ToastUtils2.showLoadingDialog(mContext,
						"正在发送...");
			}

			public void handleResult(String result) {
				super.onSuccess(result);
				progressDialog.dismiss();
				if (result != null) {
					NetResult msgResult = JsonParser.parse(result,
							NetResult.class);
					if (msgResult != null) {
						if (msgResult.getStatus() == 1) {
							// Marking the local callInfo as sent makes later btn_send clicks fall
							// through the check in onClick; callInfo is non-null here because
							// onClick only reaches sendSms when it is loaded.
							callInfo.setIsSendMsg(1);
							ToastUtils2.showToast(mContext, "发送成功");
							btnSend.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
							etPhone.setFocusable(false);
							etPhone.setEnabled(false);
						} else {
							// On a non-1 status the input stays enabled so the user can try again.
							ToastUtils2
									.showToast(mContext, msgResult.getMessage());
						}
					} else {
						ToastUtils2.showToast(mContext, "发送失败，请重新发送");
					}
				} else {
					ToastUtils2.showToast(mContext, "发送失败，请重新发送");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
			}
		}, true);
	}

	/**
	 * 请求外呼
	 */
	private void requestCallBack(String mobile) {
		// Posts a callback request to the chosen number; the server answers with the remaining
		// call count.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("messagename", "TaskCallBack");
		parameter.put("taskid", bid.taskid);
		parameter.put("soufunid", mApp.getUserInfo2().soufunid);
		parameter.put("mobile", mobile);

		mHttpApi.post(parameter, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				handleResult(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils2.showLoadingDialog(mContext,
						"正在外呼...");
			}

			public void handleResult(String result) {
				super.onSuccess(result);
				progressDialog.dismiss();
				if (result != null) {
					NetResult msgResult = JsonParser.parse(result,
							NetResult.class);
					if (msgResult != null) {
						if (msgResult.getStatus() == 1) {
							 // The stored count drives the next btn_call click, e.g. with 1 call
							 // left the server returns 0, the label becomes "外呼(0)", the
							 // background changes and onClick stops opening the dialog.
							 callInfo.setCallCount(msgResult.getCallCount());
							 btnCall.setText("外呼("+msgResult.getCallCount()+")");
							 if(msgResult.getCallCount() == 0){
								 btnCall.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
							 }
							ToastUtils2.showToast(mContext, "请等待回拨");
						} else {
							ToastUtils2
									.showToast(mContext, msgResult.getMessage());
						}
					} else {
						ToastUtils2.showToast(mContext, "外呼失败，请重新请求");
					}
				} else {
					ToastUtils2.showToast(mContext, "外呼失败，请重新请求");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
			}
		}, true);
	}

	/**
	 * 显示外呼输入框
	 */
	private void showCallDialog() {
		// Builds a dialog that lets the user keep the default call number or type a new one before
		// requesting a callback.
		final Dialog dialog = new Dialog(mContext,
				R.style.Theme_Light_Dialog);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.alertdialog_task, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.et_new);
			// Starts disabled, which stands for the default-number option; the btn_left handler
			// relies on this focusable state to tell the modes apart.
			editText.setFocusable(false);
			editText.setEnabled(false);
			editText.setFocusableInTouchMode(false);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
		Button btn_left = (Button) view.findViewById(R.id.btn_left);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing the default option clears and locks the input and hides the keyboard;
				// choosing a new number unlocks it and shows the keyboard after a 300 ms delay.
				if (checkedId == R.id.rb_default) {
					editText.getText().clear();
					editText.setFocusable(false);
					editText.setEnabled(false);
					editText.setFocusableInTouchMode(false);
					ToastUtils2.hideSoftInput(mContext, editText);
				} else if (checkedId == R.id.rb_new) {
					editText.setFocusable(true);
					editText.setEnabled(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					ToastUtils2.showKeyboardDelayed(mContext, editText, 300L);
				}
			}
		});
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String new_tel = editText.getText().toString();
				// Empty text in a non-focusable field means the default option is active, so the
				// number comes from callInfo.getCallMobile().
				if (StringUtils.isEmpty(new_tel)
						&& !editText.isFocusable()) {
					if (dialog != null) {
						dialog.dismiss();
					}
					requestCallBack(callInfo.getCallMobile());
				} else {
					// In new-number mode an empty entry only prompts, and a non-empty entry must
					// pass the mobile or landline check before the dialog closes and the call is
					// requested.
					if (StringUtils.isEmpty(new_tel)) {
						ToastUtils2.showToast(mContext, "请输入手机号码");
					} else {
						if (StringUtils.isMobileNumber(new_tel)
								|| StringUtils.isPhone(new_tel)) {
							if (dialog != null) {
								dialog.dismiss();
							}
							requestCallBack(new_tel);
						} else {
							ToastUtils2.showToast(mContext, "请输入正确的号码");
						}
					}
				}
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {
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
	 * 发送前确认
	 */
	private void confirmSendSms(String mobile) {
		// The left button confirms and sends; the right button only closes the dialog.
		confirmDialog = new ConfirmDialog(mContext, "", "是否发送？", "确定", "取消",
				new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void leftClick(String content) {
						confirmDialog.dismiss();
						// mobile is captured from the caller, so the number sent is the one
						// validated in onClick even if etPhone changes meanwhile.
						sendSms(mobile);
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
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:// 发送短信
			// Ignored until callInfo has loaded, and after an SMS has been sent.
			if(callInfo != null && callInfo.getIsSendMsg() != 1){
				String mobile = etPhone.getText().toString();
				if(StringUtils.isEmpty(mobile)){
					ToastUtils2.showToast(mContext, "请输入手机号码");
				}else{
					// SMS accepts only a mobile number, while the call dialog also accepts a
					// landline through isPhone.
					if(StringUtils.isMobileNumber(mobile)){
						confirmSendSms(mobile);
					}else{
						ToastUtils2.showToast(mContext, "请输入正确的手机号码");
					}
				}
			}
			break;
		case R.id.btn_call:// 外呼
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
					+ LogUtils.appVersion + "-" + "咨询详情页", "点击", "打电话");
			// Opens the dialog only when quota data exists and the call count is not 0.
			if(callInfo != null && callInfo.getCallCount() != 0){
				showCallDialog();
			}
			break;
		case R.id.btn_consult:// 在线咨询
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
					+ LogUtils.appVersion + "-" + "咨询详情页", "点击", "在线咨询");
			Intent intent = new Intent(mContext, ChatActivity.class);
			// Built only when no chat record came with the Intent; the result stays in the field
			// for later clicks.
			if (chatInfo == null) {
				UserInfo userInfo = mApp.getUserInfo2();
				TelviVel temp = new TelviVel();
				chatInfo = new TelviVel();
				chatInfo.command = "chat";
				chatInfo.form = "h:" + mApp.getUserInfo2().soufunname;
				chatInfo.dataname = null;
				// Without a bidder soufunname the recipient falls back to a fixed id, the same
				// value used for the "form" extra below.
				if(!StringUtils.isEmpty(bid.soufunname)){
					chatInfo.sendto = "dl:" + bid.soufunname;
				}else{
					chatInfo.sendto = "dl:100000000000000";
				}
				chatInfo.username = chatInfo.form;
				chatInfo.tousername = chatInfo.sendto;
				chatInfo.message = "";
				chatInfo.type = "home";
				chatInfo.clienttype = "phone";
				chatInfo.sendtime = Tools.getDate();
				chatInfo.messagetime = chatInfo.sendtime;
				chatInfo.datetime = Tools.getDateTime(chatInfo.sendtime);
				chatInfo.state = "0";
				// Combines sender and recipient, e.g. "h:abc" and "dl:xyz" give
				// "h:abc_dl:xyzchat_".
				chatInfo.user_key = chatInfo.username + "_"
						+ chatInfo.sendto + "chat_";
				chatInfo.newcount = 0;
				chatInfo.isComMsg = 0;
				// temp is a fresh TelviVel used only to copy its default field values into chatInfo.
				chatInfo.City = temp.City;
				chatInfo.business_id = temp.business_id;
				chatInfo.housetype = "yingbiao";
				// Accounts whose is4s_type is "1" show their company name; all others show their
				// real name.
				if ("1".equals(userInfo.getIs4s_type())) {
					chatInfo.agentname = userInfo.companyname;
				} else {
					chatInfo.agentname = userInfo.realname;
				}
				chatInfo.agentcity = mApp.getUserInfo2().cityname;
				chatInfo.agentId = mApp.getUserInfo2().soufunid;
				chatInfo.msgContent = "";
				chatInfo.housetitle = temp.housetitle;
				chatInfo.purpose = temp.purpose;
				chatInfo.messagekey = UUID.randomUUID().toString();
				chatInfo.falg = "0";
			} 
			// Only chatInfo.form is passed to ChatActivity; the other fields built above stay in
			// this activity.
			intent.putExtra("nickname", bid.username);
			intent.putExtra("form", "dl:"+(StringUtils.isEmpty(bid.soufunname) ? "100000000000000" : bid.soufunname));
			intent.putExtra("sendtowhere", chatInfo.form);
			intent.putExtra("onLine", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Sets the static flag after the default back handling, then finishes the activity.
		super.onBackPressed();
		isBackPressed = true;
		finish();
	}
}
