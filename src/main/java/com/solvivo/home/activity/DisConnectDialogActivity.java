/*
 * Shows a fixed network-failure prompt with two choices. "查看详情" opens NetErrorActivity. "不再提示"
 * stores false under DIS_CONNECT_TIP_KEY in a preference file of the same name. The static
 * sFinishOnDismiss flag keeps a second instance from stacking: while it is false, any new instance
 * finishes without showing anything. The back key and a result of request 101 with RESULT_OK both
 * dismiss the prompt and set the flag true again.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solvivo.home.widget.CustomDialog;

public class DisConnectDialogActivity extends Activity implements
		DialogInterface.OnDismissListener {
	public static final String DIS_CONNECT_TIP_KEY = "dis_connect_tip";
	private CustomDialog dialog;
	Context context;
	private String message = "";
	private CustomDialog.CustomDialogBuilder builder;
	public static boolean sFinishOnDismiss = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		message = "消息获取失败，请检查您的网络设置。";
		builder = new CustomDialog.CustomDialogBuilder(this);
		// A false flag means another instance's prompt is up. This one finishes at once, and the
		// return keeps the flag false for that instance.
		if (!sFinishOnDismiss) {
			sFinishOnDismiss = true;
			finish();
			return;
		}
		// The flag is cleared only after the dialog is shown, so a dismissal is ignored by
		// onDismiss until a handler sets the flag true.
		showConfirmDialog();
		sFinishOnDismiss = false;
	}

	private void showConfirmDialog() {
		builder.setMessage(message);
		builder.setPositiveButton("查看详情",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting the flag before dismiss lets onDismiss finish this activity
						// while NetErrorActivity starts.
						sFinishOnDismiss = true;
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(context, NetErrorActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("不再提示",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences share = getSharedPreferences(DIS_CONNECT_TIP_KEY, MODE_PRIVATE);
						// The constant serves as both the preference file name and the key; commit
						// writes synchronously before the dialog closes.
						share.edit().putBoolean(DIS_CONNECT_TIP_KEY, false).commit();
						sFinishOnDismiss = true;
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnDismissListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Dismisses only if a dialog is still showing, then finishes directly rather than
			// relying on onDismiss.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			sFinishOnDismiss = true;
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to request code 101 returning RESULT_OK; other results leave the prompt as
		// it is.
		if (requestCode == 101 && (resultCode == Activity.RESULT_OK)) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			sFinishOnDismiss = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (sFinishOnDismiss)
			finish();
	}

}
