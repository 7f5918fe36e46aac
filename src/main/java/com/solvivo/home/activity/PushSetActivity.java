/*
 * Lets the user turn push notifications on or off and pick a push time range, keeping both in the
 * "push_time" preferences and sending each change to the chat host over HTTP. onCreate restores
 * the saved range text and on/off state. Tapping the bottom row flips the checkbox and sends the
 * opposite of the confirmed state through SetTask. A range chosen in PushSetTimeActivity comes
 * back through onActivityResult and is sent through SetTimeTask. The field open holds the last
 * state the server accepted, and preferences are written only after a reply of "ok".
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.activity.PushSetTimeActivity;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.net.AgentHttpClient;
import com.solvivo.home.net.AgentInputStream;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.net.URLEncoder;
import java.util.HashMap;

public class PushSetActivity extends BaseActivity implements OnClickListener {
	/**
	 * Preferences file name, and also the extra key under which PushSetTimeActivity returns the
	 * chosen range.
	 */
	public final static String PUSH_TIME = "push_time";
	public final static String TIME = "times";
	public final static String IS_PUSH = "is_push";

	private View rl_top, rl_bottom;
	private CheckBox cb_push;
	private TextView tv_time;

	private SharedPreferences sharedPreferences;
	private boolean xiugaiPush;
	private String xiugaitime;
	/**
	 * Last confirmed push state, 1 for on and 0 for off; SetTask requests send the opposite, and
	 * it changes only after the server answers "ok".
	 */
	private int open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.push_set);
		setTitle(null);
		baseLayout.header_bar.setVisibility(View.GONE);
		rl_top = findViewById(R.id.rl_top);
		rl_top.setOnClickListener(this);
		rl_bottom = findViewById(R.id.rl_bottom);
		rl_bottom.setOnClickListener(this);
		cb_push = (CheckBox) findViewById(R.id.cb_push);
		tv_time = (TextView) findViewById(R.id.tv_time);
		sharedPreferences = getSharedPreferences(PUSH_TIME, MODE_PRIVATE);
		xiugaitime = sharedPreferences.getString(TIME, null);
		if (xiugaitime != null) {
			tv_time.setText(xiugaitime);
		}
		// Push defaults to on when nothing has been saved, so a first visit shows the box checked
		// and open as 1.
		xiugaiPush = sharedPreferences.getBoolean(IS_PUSH, true);
		if (xiugaiPush) {
			open = 1;
		} else {
			open = 0;
		}
		cb_push.setChecked(sharedPreferences.getBoolean(IS_PUSH, true));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME+"-"+UtilsLog.version+"-A-"+"设置-发布提醒设置页");

	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_top:
			intent = new Intent(PushSetActivity.this, PushSetTimeActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.rl_bottom:
			// The box is flipped before the request so the screen reacts at once; SetTask flips it
			// back if the server does not answer "ok".
			if (cb_push.isChecked()) {
				cb_push.setChecked(false);
			} else {
				cb_push.setChecked(true);
			}
			String timeStr = tv_time.getText().toString().trim();
			// Only the part before the dash, the start of the range, is sent as timeflag; text
			// without a dash gives a one-element array, so time[0] is then the whole text.
			String[] time = timeStr.split("—");
			if (time != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("time", time[0]);
				// For example, open 1 (on) sends open=0 to switch pushes off.
				if (open == 1) {
					params.put("open", String.valueOf(0));
				}else if (open == 0) {
					params.put("open", String.valueOf(1));
				}
				SetTask task = new SetTask();
				task.execute(params);
			}

			break;

		default:
			break;
		}
	}

	private class SetTask extends AsyncTask<HashMap<String, String>, Void, Result> {

		private String string;

		@Override
		protected Result doInBackground(HashMap<String, String>... params) {

			try {
				AgentHttpClient httpClient = new AgentHttpClient();
				// The username is URL-encoded, but timeflag and isopen are appended as they are.
				String httpUrl = "http://"
						+ UtilsLog.CHAT_HOST
						+ "HttpupdatetimeByAndroid?username="
						+ URLEncoder.encode(
								mApp.getUserInfo().soufunname,
								"UTF-8")+"&timeflag="+params[0].get("time")+"&isopen="+params[0].get("open");
				AgentInputStream agentInputStream = httpClient.execute(httpUrl);
				string = XmlParserManager.getString(agentInputStream.getImpl());
			} catch (Exception e) {
				// An empty string makes onPostExecute treat any exception as a failed request.
				string = "";
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Any body other than exactly "ok" counts as failure and undoes the checkbox flip made
			// in onClick.
			if (!string.equals("ok")) {
				Toast.makeText(PushSetActivity.this, "网络连接异常，推送时间段设置失败，请重试", Toast.LENGTH_SHORT).show();
				if (cb_push.isChecked()) {
					cb_push.setChecked(false);
				} else {
					cb_push.setChecked(true);
				}
				
			}else {
				// Switching off also stores the range text currently shown; switching on leaves
				// the stored range as it was.
				if (open == 1) {
					Editor editor = sharedPreferences.edit();
					editor.putString(TIME, tv_time.getText().toString());
					editor.putBoolean(IS_PUSH, false);
					editor.commit();
					open = 0;
				}else if (open == 0) {
					Editor editor = sharedPreferences.edit();
					editor.putBoolean(IS_PUSH, true);
					editor.commit();
					open = 1;
				}
			}
		}
	}

	/**
	 * Sends a new time range while keeping the current on/off state; unlike SetTask it leaves the
	 * checkbox and open unchanged.
	 */
	private class SetTimeTask extends AsyncTask<HashMap<String, String>, Void, Result> {

		private String string;
		@Override
		protected Result doInBackground(HashMap<String, String>... params) {

			try {
				AgentHttpClient httpClient = new AgentHttpClient();
				String httpUrl = "http://"
						+ UtilsLog.CHAT_HOST
						+ "HttpupdatetimeByAndroid?username="
						+ URLEncoder.encode(
								mApp.getUserInfo().soufunname,
								"UTF-8")+"&timeflag="+params[0].get("time")+"&isopen="+params[0].get("open");
				AgentInputStream agentInputStream = httpClient.execute(httpUrl);
				string = XmlParserManager.getString(agentInputStream.getImpl());
			} catch (Exception e) {
				e.printStackTrace();
				string = "";
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (!string.equals("ok")) {
				Toast.makeText(PushSetActivity.this, "网络连接异常，推送时间段设置失败，请重试", Toast.LENGTH_SHORT).show();
			}else {
				Editor editor = sharedPreferences.edit();
				// xiugaitime already holds the range set in onActivityResult; it is saved and
				// shown only after the server confirms.
				editor.putString(TIME, xiugaitime);
				editor.commit();
				tv_time.setText(xiugaitime);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks the result code, not the request code, so PushSetTimeActivity must finish with
		// result code 100 for the range to be applied.
		if (resultCode == 100) {
			xiugaitime = data.getStringExtra(PUSH_TIME);
			// A value made only of digits is skipped and no request is sent.
			if (!StringUtils.isAllNumber(xiugaitime)) {
				String[] times = xiugaitime.split("—");
				if (times != null) {
					// isopen follows the checkbox; for example, an unchecked box sends isopen=0.
					int isOpen = 1;
					if (!cb_push.isChecked()) {
						isOpen = 0;
					} else {
						isOpen = 1;
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("time", times[0]);
					params.put("open", String.valueOf(isOpen));
					SetTimeTask task = new SetTimeTask();
					task.execute(params);
				}
			}
		}
	}
}
