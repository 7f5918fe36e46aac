/*
 * Starts an outbound call for an order through the server's Outbound handler. The screen has two
 * modes held in type. In mode "1" it shows the stored local number, which is the last successful
 * number saved under "calloutphone" and falls back to PassportPhone. In mode "2" the user types
 * another number. The right button validates the number and calls calloutTask, which runs a
 * CallOutAsy. On success the number is saved, the screen either dials the returned CallOutNum or
 * shows a notice, and the caller receives isOutCall true. The left button returns from mode 2 to
 * mode 1, or in mode 1 finishes with isOutCall false.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.NewCallOutEntity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.IntentUtils;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.util.HashMap;

/**
 * 外呼 拉取接口-
 */
public class OutCallActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mRl_dialog;

	private TextView mTv_title; //请使用本机号码,否则将呼叫失败
	private LinearLayout mLl_type1;//外拨类型一
	private TextView mTv_phone; //电话号码
	private TextView mTv_telother; //使用其他号码
	private LinearLayout mLl_type2; //外拨类型二
	private EditText mEt_phone;//手机号码输入
	private TextView mTv_hint;//提示
	private Button mBtn_left; //按钮左边
	private Button mBtn_right;//按钮右边

	private String telephone; //本机号码
	private Userinfo userInfo;

	private Dialog progress;//进度
	private CallOutAsy callOutAsy;//外呼接口拉取
	private String type = "1";//标记当前是外拨类型1还是外拨类型2;1为外拨类型1,2为外拨类型2

	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_out_call);
		initLayout();
		initListener();
		//得到订单ID
		orderid = getIntent().getStringExtra("orderid");
		//取出保存的本机号码
		telephone = (String) ShareUtils.getParam(this,"calloutphone",SolviVoApplication.getSelf().getUserInfo().PassportPhone);
		mTv_phone.setText(telephone);
		userInfo = mApp.getUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 添加监听器
	 */
	private void initListener() {
		mTv_telother.setOnClickListener(this);
		mBtn_left.setOnClickListener(this);
		mBtn_right.setOnClickListener(this);
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		mRl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
		mTv_title = (TextView) findViewById(R.id.tv_title);
		mLl_type1 = (LinearLayout) findViewById(R.id.ll_type1);
		mTv_phone = (TextView) findViewById(R.id.tv_phone);
		mTv_telother = (TextView) findViewById(R.id.tv_telother);
		mLl_type2 = (LinearLayout) findViewById(R.id.ll_type2);
		mEt_phone = (EditText) findViewById(R.id.et_phone);
		mTv_hint = (TextView) findViewById(R.id.tv_hint);
		mBtn_left = (Button) findViewById(R.id.btn_left);
		mBtn_right = (Button) findViewById(R.id.btn_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//使用其他号码
			case R.id.tv_telother:
				// Switching to mode 2 clears any earlier entry and shows the hint. toggleSoftInput
				// flips the keyboard state rather than forcing it open.
				type = "2";
				mLl_type1.setVisibility(View.GONE);
				mLl_type2.setVisibility(View.VISIBLE);
				mTv_title.setText("填写本机号");
				mTv_hint.setVisibility(View.VISIBLE);
				mEt_phone.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				break;
			//取消
			case R.id.btn_left:
				// In mode 1 cancel closes the screen and reports no call. In mode 2 it only hides
				// the keyboard and restores the mode-1 layout and title.
				if (type.equals("1")) {
					Intent intent = new Intent();
					intent.putExtra("isOutCall", false);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0,R.anim.slide_down_out);
				} else {
					type = "1";
					IntentUtils.hideSoftKeyBoard(OutCallActivity.this);
					mTv_title.setText("请使用本机号码，否则将呼叫失败");
					mLl_type1.setVisibility(View.VISIBLE);
					mLl_type2.setVisibility(View.GONE);
				}

				break;
			//确定
			case R.id.btn_right:
				// Only a typed number goes through SFRegexes.IsPhone. In mode 1 the stored number
				// is checked only for being non-empty.
				if (type.equals("2")) {
					String phone = mEt_phone.getText().toString();
					if (StringUtils.isNullOrEmpty(phone)) {
						Utils.toast(this, "请输入手机号码", 2000);
					} else if (!SFRegexes.IsPhone(phone)) {
						Utils.toast(this, "请输入正确的手机号", 2000);
					} else {
						calloutTask(phone);
					}
				} else {
					if (StringUtils.isNullOrEmpty(telephone)) {
						Utils.toast(this, "请点击使用其他号码");
					} else {
						calloutTask(telephone);
					}
				}

				break;
		}

	}

	/**
	 * Set before the task starts, this field is read by doInBackground as Callerrealnumber and by
	 * onPostExecute when saving the number, so both use the value from the latest confirm.
	 */
	private String phoneStr = null;

	private void calloutTask(String phone) {
		phoneStr = phone;
			// Cancelling the earlier task makes AsyncTask call its onCancelled instead of
			// onPostExecute, so a stale reply cannot finish the screen.
			if (callOutAsy != null && !callOutAsy.isCancelled()) {
			callOutAsy.cancel(true);
		}
		callOutAsy = new CallOutAsy();
		callOutAsy.execute();
	}

	/**
	 * 拉去外呼接口
	 */
	class CallOutAsy extends AsyncTask<String, Void, NewCallOutEntity> {
		private Dialog mProcessDialog;
		private boolean isCancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each call to calloutTask creates a new task, so this field is always null here and
			// every run shows its own dialog.
			if (mProcessDialog == null) {
				mProcessDialog = Utils.showProcessDialog(
						OutCallActivity.this.mContext, "正在获取数据，请稍后...");
			}
		}

		@Override
		protected NewCallOutEntity doInBackground(String... params) {
			HashMap<String, String> temp = new HashMap<String, String>();
			// The call details go into one JSON string, sent as the Parameter query value next to
			// the routing fields such as messagename and method.
			JSONObject gson = new JSONObject();
			gson.put("companyname", mApp.getUserInfo().displayName);
			gson.put("soufunname", mApp.getUserInfo().PassportUserName);
			gson.put("bid", mApp.getUserInfo().customerId);
			gson.put("VersionType", "2");
			gson.put("orderid", orderid);
			gson.put("cityname", mApp.getUserInfo().BCity);
			gson.put("Callerrealnumber", phoneStr);
			gson.put("Companytype", "1");
			gson.put("sfut", mApp.getUserInfo().getSfutCookie());
			gson.put("sfyt", mApp.getUserInfo().getSfyt());

			temp.put("Parameter", gson.toString());
			temp.put("opersoufunid", mApp.getUserInfo().PassportID);
			temp.put("opertype", "0");
			temp.put("version", "v4.8");
			temp.put("output", "json");
			temp.put("messagename", "getHandler_Outbound");
			temp.put("method", "Outbound");

			NewCallOutEntity entity = null;
			// Any exception leaves entity null, and onPostExecute then shows the retry toast.
			try {
				entity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/GetHandler.ashx", false, temp,
						NewCallOutEntity.class);
			} catch (Exception e) {
			}
			return entity;
		}

		@Override
		protected void onPostExecute(NewCallOutEntity result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
				mProcessDialog = null;
			}
			// isCancel is set only by onCancelled, so this guard skips handling for a cancelled
			// task.
			if (!isCancel) {
				if (result != null) {
					// An empty IsSuccess shows the failure toast and leaves the screen open.
					if (!StringUtils.isNullOrEmpty(result.IsSuccess)) {
						if (result.IsSuccess.equals("1")) {
							// Saving only after IsSuccess is "1" means a number the server
							// rejected never replaces the stored one.
							ShareUtils.setParam(mContext,"calloutphone",phoneStr);
                            OutCallActivity.this.overridePendingTransition(0,R.anim.slide_down_out);
							Intent intent = new Intent();
							// With a CallOutNum the phone dials it directly and the screen closes
							// at once. Without one, the platform rings both sides, and the screen
							// waits for the user to acknowledge the notice.
							if (!StringUtils.isNullOrEmpty(result.CallOutNum)) {
								IntentUtils.dialPhone(OutCallActivity.this, result.CallOutNum);
								intent.putExtra("isOutCall", true);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								new AlertDialog.Builder(mContext).setTitle("提示").setMessage("稍后外呼平台将同时致电给您和客户，请您接通后耐心等待客户接听")
										.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// The same intent is reused, so the caller gets
												// isOutCall true only after the notice is dismissed.
												intent.putExtra("isOutCall", true);
												setResult(RESULT_OK, intent);
												finish();
											}
										}).show();
							}

						} else {
							// The server's ErrorMessage is shown when present, otherwise a generic
							// failure toast.
							if (!StringUtils.isNullOrEmpty(result.ErrorMessage)) {
								Utils.toast(OutCallActivity.this, result.ErrorMessage);
							} else {
								Utils.toast(OutCallActivity.this, "外呼接口请求不成功");
							}
						}
					} else {
						Utils.toast(OutCallActivity.this, "外呼接口请求不成功");
					}
				} else {
					Utils.toast(OutCallActivity.this, "外呼接口请求不成功，请重新尝试");
				}
			}
		}

		@Override
		protected void onCancelled(NewCallOutEntity newCallOutEntity) {
			super.onCancelled(newCallOutEntity);
			isCancel = true;
		}
	}
}
