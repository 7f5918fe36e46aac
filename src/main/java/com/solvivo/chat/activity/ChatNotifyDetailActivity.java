/*
 * Shows one chat notification's sender, subject and body, loading them from one of two intent
 * extras depending on how the screen was opened. When the intent carries the notification-bar
 * action, the extra is a TelviVel message whose JSON msgContent supplies the sender title, and the
 * stored row is then marked through ChatDbManager by its message id. Otherwise the extra is a
 * ChatNotificationDB record, with the sender title passed separately. The isFromnotifibar flag,
 * set from the action in onCreate and onNewIntent, later decides in goBack whether the main screen
 * is started before this one finishes.
 */
package com.solvivo.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.utils.StringUtils;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.manager.ChatDbManager;

import org.json.JSONObject;

public class ChatNotifyDetailActivity extends BaseActivity{
	private TextView tv_r;
	private TextView tv_notify_sender;
	private TextView tv_notify_theme;
	private TextView tv_detail_length;
	private ChatDbManager chatManager;
	private TextView tv_notify_content;
	/**
	 * Raised when the launching intent has the notification-bar action; onCreate reads it to pick
	 * the loader and goBack reads it to decide whether to start MainActivity.
	 */
	private boolean isFromnotifibar;
	@SuppressWarnings("unused")
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.im_notify_detail);
		setLeft1("返回");
		setTitle("通知");
		userInfo = AgentApp.getInstance().getUserInfo2();
		if("com.solvivo.intent.notifincation".equals(getIntent().getAction())){
			isFromnotifibar = true;
		}
		initView();
		if(isFromnotifibar){
			iniDataFromnotifibar();
		}else{
			initData();
		}
		
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The flag is only ever raised here, never cleared, and the notification-bar loader below
		// runs for every new intent whatever its action.
		if("com.solvivo.intent.notifincation".equals(getIntent().getAction())){
			isFromnotifibar = true;
		}
		iniDataFromnotifibar();
	}
	private void initView() {
		tv_r=(TextView) findViewById(R.id.tv_r);
		tv_notify_sender=(TextView) findViewById(R.id.tv_notify_sender);
		tv_notify_theme=(TextView) findViewById(R.id.tv_notify_theme);
		tv_notify_content=(TextView) findViewById(R.id.tv_notify_content);
	}
	private void initData() {
		Intent intent=getIntent();
		ChatNotificationDB chatinfo = (ChatNotificationDB) intent.getSerializableExtra("chat");
		String usertitle = intent.getStringExtra("usertitle");
		String housetitle = chatinfo.getHousetitle();
		String message = chatinfo.getMessage();
		String sendto = chatinfo.getSendto();
		tv_r.setText("发件人");
		// Empty or null values are shown as empty text rather than left unset.
		tv_notify_sender.setText(StringUtils.isEmpty(usertitle)?"":usertitle);
		tv_notify_theme.setText(StringUtils.isEmpty(housetitle)?"":housetitle);
		tv_notify_content.setText(StringUtils.isEmpty(message)?"":message);
		
		if(chatManager == null){
			chatManager = new ChatDbManager(this);
		}
	}
	private void iniDataFromnotifibar() {
		TelviVel chat = (TelviVel) getIntent().getSerializableExtra("chat");
		tv_r.setText("发件人");
		try {
			if(chat != null){
				String usertitle = "";
				// UserTitle is read from the JSON in msgContent; a parse failure is only logged
				// and leaves the sender empty.
				if(!StringUtils.isEmpty(chat.msgContent)){
					try {
						JSONObject obj=new JSONObject(chat.msgContent);
						usertitle = StringUtils.getJsonValue(obj, "UserTitle");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				tv_notify_sender.setText(usertitle);
				tv_notify_theme.setText(chat.housetitle);
				tv_notify_content.setText(chat.message);
			}else{
				// Without a message the three fields are blanked, so text from an earlier intent
				// does not stay on screen.
				tv_notify_sender.setText("");
				tv_notify_theme.setText("");
				tv_notify_content.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(chatManager == null){
			chatManager = new ChatDbManager(this);
		}
		if(chat != null){
			// Marks the stored row for this message id through ChatDbManager; skipped when no
			// message came in.
			chatManager.updateNotifyBarStateColum(chat.messageid);//修改状态
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back runs goBack and then still falls through to the default key handling.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack() {
		if(isFromnotifibar){
			// When opened from the notification bar, MainActivity is started before finishing;
			// clear-top with single-top brings an existing instance forward instead of stacking a
			// new one, and new-task lets it start from this context.
			isFromnotifibar=false;
			Intent openintent = new Intent(this, MainActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();
	}
	

}
