package com.calderel.telvivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.service.SynchImService;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.calderel.telvivel.utils.TelviVelStringUtils;

/**
 * The chat was closed by the server (signed in elsewhere): the notice (extra "message"), the
 * chat's services stop, and OK goes to the host app's break screen (its login).
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stopService(new Intent(this, TelviVel_ChatService.class));
		stopService(new Intent(this, SynchImService.class));
		String message = getIntent().getStringExtra("message");
		if (TelviVelStringUtils.isNullOrEmpty(message)) {
			message = "当前帐号被其它终端登录，这个设备将无法收到新的消息通知，如非本人操作请联系客服";
		}
		new AlertDialog.Builder(this).setTitle("安全提示").setMessage(message).setCancelable(false)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Class<?> breakActivity = ChatManager.getInstance().getChatConfigs().getBreakActivity();
						if (breakActivity != null) {
							Intent intent = new Intent(DialogActivity.this, breakActivity);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						finish();
					}
				}).show();
	}
}
