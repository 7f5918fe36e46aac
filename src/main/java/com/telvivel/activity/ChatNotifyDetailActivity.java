/*
 * Shows one notification's sender, subject and body as read-only text. onCreate picks the data
 * source from the intent action. A notification-bar launch reads a TelviVel "chat" extra, takes
 * the sender from JSON in its msgContent and marks that message through ChatDbManager. Any other
 * launch reads a ChatNotificationDB "chat" extra and takes the sender from the "usertitle" extra.
 * isFromnotifibar is shared between these paths and goBack, where it decides whether
 * MainTabActivity is reopened.
 */
package com.telvivel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.hc.ZXBBaseActivity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.solvivo.home.R;
import com.telvivel.entity.ChatNotificationDB;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.manager.ChatDbManager;

import org.json.JSONObject;

/**
 *@Description 类描述：通知详情
 */
public class ChatNotifyDetailActivity extends ZXBBaseActivity {
	
	private TextView tv_r;
	private TextView tv_notify_sender;
	private TextView tv_notify_theme;
	private TextView tv_notify_content;
	private TextView tv_detail_length;

	private Userinfo userInfo;
	private ChatDbManager chatManager;
	/**
	 * Set to true only when the intent action matches the notification-bar action; goBack clears
	 * it again.
	 */
	private boolean isFromnotifibar = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xff0875e7);
		}

		setView(R.layout.im_notify_detail);
		setLeft1("返回");
		setTitle("通知");
		
		userInfo = SolviVoApplication.getSelf().getUserInfo();
		if ("com.solvivo.intent.notifincation".equals(getIntent().getAction())) {
			isFromnotifibar = true;
		}
		initView();
		
		if (isFromnotifibar) {
			iniDataFromnotifibar();
		}else {
			initData();
		}

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the getIntent calls below and in iniDataFromnotifibar
		// read the new extras instead of those of the first launch.
		setIntent(intent);
		if ("com.solvivo.intent.notifincation".equals(getIntent().getAction())) {
			isFromnotifibar = true;
		}
		// Every new intent is shown through the notification-bar path, whatever its action; the
		// flag is only ever set here, never reset.
		iniDataFromnotifibar();
	}


	private void initView() {
		tv_r = (TextView) findViewById(R.id.tv_r);
		tv_notify_sender = (TextView) findViewById(R.id.tv_notify_sender);
		tv_notify_theme = (TextView) findViewById(R.id.tv_notify_theme);
		tv_notify_content = (TextView) findViewById(R.id.tv_notify_content);
	}


	private void initData() {
		Intent intent = getIntent();
		// The "chat" extra must be present, since getHousetitle is called on it without a null
		// check.
		ChatNotificationDB chatinfo = (ChatNotificationDB) intent.getSerializableExtra("chat");
		String usertitle = intent.getStringExtra("usertitle");
		String housetitle = chatinfo.getHousetitle();
		String message = chatinfo.getMessage();
		chatinfo.getSendto();
		
		tv_r.setText("发件人");
		// Null or empty values are shown as blank text.
		tv_notify_sender.setText(StringUtils.isNullOrEmpty(usertitle)? "" : usertitle);
		tv_notify_theme.setText(StringUtils.isNullOrEmpty(housetitle)? "" : housetitle);
		tv_notify_content.setText(StringUtils.isNullOrEmpty(message)? "" : message);
		if (chatManager == null) {
			chatManager = new ChatDbManager(this);
		}
	}


	private void iniDataFromnotifibar() {
		Intent intent = getIntent();
		TelviVel chatinfo = (TelviVel) intent.getSerializableExtra("chat");
		
		tv_r.setText("发件人");
		try {
			if (chatinfo!=null) {
				String usertitle = "";
				// The sender comes from the "UserTitle" node of msgContent, the JSON that
				// ChatNotifySendActivity.requestIm builds; unparsable JSON is logged and the
				// sender stays "".
				if (!StringUtils.isNullOrEmpty(chatinfo.msgContent)) {
					try {
						JSONObject object;
						object = new JSONObject(chatinfo.msgContent);
						usertitle = StringUtils.getJsonNodeString(object, "UserTitle");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				tv_notify_sender.setText(usertitle);
				tv_notify_theme.setText(chatinfo.housetitle);
				tv_notify_content.setText(chatinfo.message);
			} else {
				tv_notify_sender.setText("");
				tv_notify_theme.setText("");
				tv_notify_content.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created lazily and kept, so both data paths reuse one manager.
		if (chatManager == null) {
			chatManager = new ChatDbManager(this);
		}
		if (chatinfo != null) {
			// The message is looked up by its messageid; nothing is written when the extra is
			// missing.
			chatManager.updateNotifyBarStateColum(chatinfo.messageid);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// goBack finishes the activity, and super.onKeyDown still runs for the same key
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	



	private void goBack() {
		// Clearing the flag first keeps a second call from starting MainTabActivity again;
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes the activities above
		// it.
		if (isFromnotifibar) {
			isFromnotifibar = false;
			Intent openintent = new Intent(ChatNotifyDetailActivity.this, MainTabActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();
		
	}
}
