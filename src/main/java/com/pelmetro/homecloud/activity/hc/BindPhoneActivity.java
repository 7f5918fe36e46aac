/*
 * Lets a logged-in user bind a mobile number, with one button to send a verification code and
 * another to submit the number and code. Both network calls run in AsyncTasks. Each task reads the
 * fields in onPreExecute and posts to the server with the current user's PassportID in
 * doInBackground. After a successful send, a Timer lowers time once per second and posts message 1
 * to timeHandler, which shows the countdown and disables the get-code view until time falls below
 * zero. A successful bind closes the screen.
 */
package com.pelmetro.homecloud.activity.hc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.BindPhoneCodeInfo;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//绑定手机号码
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back_img;
	private EditText phone_ed;
	private EditText vercode_ed;
	private TextView getcode_tv;
	private TextView bind_tv;
	private Dialog mProcessDialog;
	/**
	 * A new Timer is made on each successful code send and is shared with timeHandler, which
	 * cancels it when the countdown runs out.
	 */
	private Timer timer; 
	private TimerTask timerTask;
	/**
	 * Seconds left before another code can be requested. It is reset to 60 on each successful
	 * send, lowered on the Timer thread and read on the main thread by timeHandler.
	 */
	private int time = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_activity);
		init();
		onClicker();
	}
	
	private void init(){
		back_img = (ImageView) findViewById(R.id.bind_phone_back_img);
		phone_ed = (EditText) findViewById(R.id.et_bind_phone);
		vercode_ed = (EditText) findViewById(R.id.et_bind_code);
		getcode_tv = (TextView) findViewById(R.id.tv_bind_getcode);
		bind_tv = (TextView) findViewById(R.id.btn_bind_phone);
	}
	
	private void onClicker(){
		back_img.setOnClickListener(this);
		getcode_tv.setOnClickListener(this);
		bind_tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bind_phone_back_img:
			finish();
			break;
		case R.id.tv_bind_getcode:
			// The check uses the untrimmed text, and the task trims it before sending.
			if (StringUtils.isNullOrEmpty(phone_ed.getText().toString())) {
				Utils.toast(BindPhoneActivity.this, "请输入手机号");
			}else {
				new GetVerCodeAscytask().execute();
			}
			break;
		case R.id.btn_bind_phone:
			// The phone field is checked before the code field, so at most one toast shows and the
			// bind task starts only when both are non-empty.
			if (StringUtils.isNullOrEmpty(phone_ed.getText().toString())) {
				Utils.toast(BindPhoneActivity.this, "手机号不能为空");
			}else {
				if (StringUtils.isNullOrEmpty(vercode_ed.getText().toString())) {
					Utils.toast(BindPhoneActivity.this, "请输入验证码");
				}else {
					new getBindPhoneAscytask().execute();
				}
			}
			break;

		default:
			break;
		}
	}
	
	class GetVerCodeAscytask extends
			AsyncTask<Void, Void, BindPhoneCodeInfo> {
		private String number;

		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		// Read here because onPreExecute runs on the main thread, while doInBackground does not
		// touch views.
		number = phone_ed.getText().toString().trim();
		}

		@Override
		protected BindPhoneCodeInfo doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			BindPhoneCodeInfo info = null;
			map.put("userid", mApp.getUserInfo().PassportID);
			map.put("mobilephone", number);
			try {
			// Any exception leaves info null, and onPostExecute then reports the failure through
			// message 2.
			info = HttpApi.getBeanByPullXml("appsendsms.api", map, BindPhoneCodeInfo.class);
			} catch (Exception e) {
			e.printStackTrace();
		}
			return info;
		}

		@Override
		protected void onPostExecute(BindPhoneCodeInfo result) {
		super.onPostExecute(result);
		if (result == null) {
		// Message 2 only shows a toast, and no countdown is started.
		timeHandler.sendEmptyMessage(2);
		}else {
			if ("100".equals(result.return_result)) {
				time = 60;
				// Each successful send creates a new Timer. One from an earlier send that is still
				// running is cancelled first, so only one timer decrements time.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timerTask = new TimerTask(){ 

					@Override
					public void run() {
					time--;
					timeHandler.sendEmptyMessage(1);
					} 
				}; 
				// There is no initial delay, so the first tick runs at once and the label shows 59
				// right after the send.
				timer.schedule(timerTask, 0, 1000); 
				Utils.toast(mContext, "验证码发送成功");
			}else {
				Utils.toast(mContext, result.error_reason);
			}
		}
		}
		}
	@SuppressLint("HandlerLeak")
	private Handler timeHandler = new Handler(){
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// Trace from a send: ticks show 59 down to 0. The 61st tick makes time -1, which
				// cancels the timer, restores the label and makes the view clickable again.
				if (time >= 0) {
					getcode_tv.setText(time+"秒后重新获取");
					getcode_tv.setClickable(false);
				}else {
					timer.cancel();
					getcode_tv.setText("获取验证码");
					getcode_tv.setClickable(true);
				}
				break;
			case 2:
				Utils.toast(mContext, "获取验证码失败");
				break;

			default:
				break;
			}
		};
	};
	
	class getBindPhoneAscytask extends AsyncTask<Void, Void, BindPhoneCodeInfo>{
		private String phone;
		private String code;
		
		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		// A dialog is created only when none is showing. Dismissing it calls cancel(true) on this
		// task, so onPostExecute is skipped if the request has not yet returned.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			mProcessDialog = Utils.showProcessDialog(BindPhoneActivity.this, "正在绑定...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		phone = phone_ed.getText().toString().trim();
		code = vercode_ed.getText().toString().trim();
		}

		@Override
		protected BindPhoneCodeInfo doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			BindPhoneCodeInfo info = null;
			try {
			map.put("userid", mApp.getUserInfo().PassportID);
			map.put("mobilephone", phone);
			map.put("vcode", code);
			// Any exception leaves info null, and onPostExecute shows a timeout message for it.
			info = HttpApi.getBeanByPullXml("appverifysmstobindorchangebind.api", map, BindPhoneCodeInfo.class); 
			} catch (Exception e) {
			e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(BindPhoneCodeInfo result) {
		super.onPostExecute(result);
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
		mProcessDialog.dismiss();
		}
		if (result != null) {
		// Only a return_result of "100" closes the screen. Any other value shows the server's
		// error_reason.
		if ("100".equals(result.return_result)) {
		Utils.toast(mContext, "绑定成功");
		finish();
		}else {
		Utils.toast(mContext, result.error_reason);
		}
		}else {
		Utils.toast(mContext, "网络连接超时，请稍后再试!");
		}
		}
		}
}
