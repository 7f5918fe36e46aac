/*
 * Shows the detail of one notification, opened either from the notification list or from the
 * notification bar. The intent action decides the source. List entries carry an
 * AlreadySendDetailInfo under "chat" plus a "usertitle" extra; notification-bar entries carry a
 * Chat under "message". Both paths fill the sender, subject and body views, then mark the item
 * read in ChatDbManager. Leaving a screen that was opened from the notification bar first starts
 * MainActivity, then finishes this activity.
 */
package com.solvivo.telvivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.R;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.entity.AlreadySendDetailInfo;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.utils.StringUtils;

import org.json.JSONObject;

public class ChatNotifyDetailActivity extends BaseActivity {

	private TextView tv_detail_back;
	private TextView tv_notify_sender;
	private TextView tv_detail_length;
	private TextView tv_notify_theme;
	private TextView tv_notify_content;

	private TextView tv_role;

	
	private UserInfo userInfo;
	private ChatDbManager chatManager;// 管理本地数据库类
	
	/**
	 * Set in onCreate from the intent action. goBack reads it to decide whether to open
	 * MainActivity.
	 */
	private boolean isFromnotifibar;// 是否从通知栏显示的通知

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telvivel_notify_detail);
		userInfo = ChatInit.getUserInfo();
		if ("com.solvivo.intent.notifincation.details.home".equals(getIntent().getAction())) {
			isFromnotifibar = true;
		}
		// initView must run first, because both data loaders write into the views it looks up.
		initView();
		if (isFromnotifibar) {
			iniDataFromnotifibar();
		} else {
			initData();
		}
		tv_detail_back.setOnClickListener(this);
	}

	private void initView() {
		tv_role = (TextView) findViewById(R.id.tv_r);
		tv_detail_back = (TextView) findViewById(R.id.tv_detail_back);
		tv_notify_sender = (TextView) findViewById(R.id.tv_notify_sender);
		tv_notify_theme = (TextView) findViewById(R.id.tv_notify_theme);
		tv_notify_content = (TextView) findViewById(R.id.tv_notify_content);
	}

	private void initData() {
		Intent intent = getIntent();
		// Expects the "chat" extra that the notification list always sets. Its fields are read
		// without a null check.
		final AlreadySendDetailInfo chatinfo = (AlreadySendDetailInfo) intent.getSerializableExtra("chat");
		String usertitle = intent.getStringExtra("usertitle");
		String housetitle = chatinfo.title;
		String message = chatinfo.message;
		String sendto = chatinfo.sendto;
		
		// Received items (extendS "1") are labelled as sender with the passed title; sent items
		// are labelled as recipient with sendto.
		if ("1".equals(chatinfo.extendS)) {
			tv_role.setText("发件人");
			tv_notify_sender.setText(StringUtils.isNullOrEmpty(usertitle) ? "" : usertitle);
		}else {
			tv_role.setText("收件人");
			tv_notify_sender.setText(StringUtils.isNullOrEmpty(sendto) ? "" : sendto);
		}
		tv_notify_theme.setText(StringUtils.isNullOrEmpty(housetitle) ? "" : housetitle);
		tv_notify_content.setText(StringUtils.isNullOrEmpty(message) ? "" : message);
		if (chatManager == null) {
			chatManager = new ChatDbManager(this);
		}
		// Sets state to "0", which hides the list's red dot. chatinfo.id must be a numeric string,
		// because Integer.parseInt throws otherwise.
		chatManager.updateColum(Integer.parseInt(chatinfo.id), "state", "0", 1);
	}
	
	private void iniDataFromnotifibar() {
		Chat chat = (Chat) getIntent().getSerializableExtra("message");
		tv_role.setText("发件人");
		try {
			if (chat!=null) {
				// Only the sender title is read from msgContent; a JSON parse failure leaves the
				// sender blank and still shows the subject and text.
				String usertitle = "";
				// Only the sender title comes from msgContent. If the JSON fails to parse, the
				// sender stays blank while the subject and text still show.
				if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
					try {
						usertitle = StringUtils.getJsonNodeString(new JSONObject(chat.msgContent), "UserTitle");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				tv_notify_sender.setText(usertitle);
				tv_notify_theme.setText(chat.housetitle);
				tv_notify_content.setText(chat.message);
			}else {
				tv_notify_sender.setText("");
				tv_notify_theme.setText("");
				tv_notify_content.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (chatManager == null) {
			chatManager = new ChatDbManager(this);
		}
		if (chat != null) {
			// Notification-bar items are marked by messageid. When no Chat was passed, no database
			// update is made.
			chatManager.updateNotifyBarStateColum(chat.messageid);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs goBack and then the default key handling.
			goBack();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 处理通知栏打开的详情并返回主页
	 */
	private void goBack() {
		if (isFromnotifibar) {
			// The flag is cleared so a repeated call does not start MainActivity a second time.
			isFromnotifibar = false;
			Intent openintent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front rather than
			// stacking a new one. NEW_TASK lets it start when this screen was launched from the
			// notification bar.
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_detail_back:
			goBack();
			break;
		}
	}
}
