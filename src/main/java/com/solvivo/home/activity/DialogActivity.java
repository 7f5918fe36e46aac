/*
 * Shows a non-cancelable security prompt carrying the intent's "message"; confirming it logs the
 * user out and opens LoginActivity with NEW_TASK and CLEAR_TOP. Independently, 500 ms after
 * creation it stops the two chat services, records the stored username and password as logged out,
 * and saves the user's city under "city" in the "register_city" preferences. The static
 * sFinishOnDismiss flag is shared by every instance: it stays false while a prompt is up, so a
 * dismissal does not close the activity unless a handler has first set it back to true.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.solvivo.home.AgentApp;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;

public class DialogActivity extends Activity implements
		DialogInterface.OnDismissListener {
	private CustomDialog dialog;
	Context context;
	private String message = "";
	private CustomDialog.CustomDialogBuilder builder;
	/**
	 * Static and therefore shared across instances; false means a prompt from an earlier instance
	 * is treated as still active.
	 */
	public static boolean sFinishOnDismiss = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		message = getIntent().getStringExtra("message");
		builder = new CustomDialog.CustomDialogBuilder(this);
		showPromptDialog();
		// When a prompt is already active, this instance dismisses its own new dialog and
		// finishes. Execution still continues, so the flag is set false again below and the
		// delayed logout work is still scheduled.
		if (!sFinishOnDismiss) {
			sFinishOnDismiss = true;
			dialog.dismiss();
			finish();
		}
		sFinishOnDismiss = false;
		// 延迟关闭聊天服务
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stopService(new Intent(context, TelviVel_ChatService.class));
				stopService(new Intent(context, SynchImService.class));
				SharedPreferences share = context.getSharedPreferences(
						"register_city", MODE_PRIVATE);
				SharedPreferences.Editor edit = share.edit();
				// Passes false as the login state together with the stored username and
				// nomd5password.
				AgentApp.getInstance().getLoginManager().setLoginState(AgentApp.getInstance().getUserInfo().username, AgentApp
						.getInstance().getUserInfo().nomd5password, false);
				// 将用户所在城市保存到注册城市里
				edit.putString("city", AgentApp.getInstance().getUserInfo().cityname);
				edit.commit();
			}
		}, 500);
	}

	private void showPromptDialog() {
		builder.setTitle("安全提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				AgentApp.getInstance().logout();
				dialog.dismiss();
				// Set to true so that onDismiss finishes this activity instead of leaving an empty
				// screen behind.
				sFinishOnDismiss = true;
				Intent i = new Intent(context, LoginActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});
		dialog = builder.create();
		// Not cancelable, so back presses and outside taps do not dismiss the dialog through
		// cancellation.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnDismissListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Handles the back key like the confirm button: log out, dismiss, allow finishing and open
		// login. getRepeatCount() == 0 ignores held-key repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AgentApp.getInstance().logout();
			dialog.dismiss();
			sFinishOnDismiss = true;
			Intent i2 = new Intent(context, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (sFinishOnDismiss)
			finish();
	}

}
