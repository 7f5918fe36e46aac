/*
 * Shows a non-cancelable dialog saying messages could not be fetched. The dialog offers a details
 * screen (NetErrorActivity) and a "do not show again" choice that writes false to shared
 * preferences. A static dialogShown flag is true while no dialog is open and false while one is.
 * If another launch arrives while the flag is false, that launch resets the flag and closes at
 * once. Every exit path sets the flag back to true so that onDismiss finishes the activity.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solvivo.jc.widget.CustomDialog;

/**
 * Activity that shows a dialog telling the user that messages could not be fetched.
 */
public class DisConnectDialogActivity extends Activity implements DialogInterface.OnDismissListener {

	public static final String PREFS_NAME = "dis_connect_tip";

	private CustomDialog.Builder dialogBuilder;

	private CustomDialog dialog;

	Context context;

	private String message = "";

	/**
	 * Starts true so the first launch shows the dialog. It is set false right after the dialog
	 * appears.
	 */
	public static boolean dialogShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = DisConnectDialogActivity.this;
		message = "消息获取失败，请检查您的网络设置。";
		dialogBuilder = new CustomDialog.Builder(this);
		// A second launch while a dialog is open skips showing one, resets the flag to true, and
		// closes itself.
		if (!dialogShown) {
			dialogShown = true;
			finish();
			return;
		}
		showDialog();
		dialogShown = false;
	}

	private void showDialog() {
		dialogBuilder.setMessage(message);

		dialogBuilder.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The flag is set before dismiss so that onDismiss sees true and finishes this
				// activity behind the details screen.
				dialogShown = true;
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, NetErrorActivity.class);
				startActivity(intent);
			}
		});

		dialogBuilder.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The preferences file and its key share the same name. Only the false value is
				// ever written here.
				SharedPreferences share = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				editor.putBoolean(PREFS_NAME, false);
				editor.commit();
				dialogShown = true;
				dialog.dismiss();
			}
		});
		dialog = dialogBuilder.create();
		dialog.setCancelable(false);
		dialog.show();
		// Attached after show(). Every dismissal then reaches onDismiss, which finishes the
		// activity only while the flag is true.
		dialog.setOnDismissListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Only the first back press is handled. It closes the dialog, resets the flag, and
		// finishes. Held or repeated presses and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialogShown = true;
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to request code 101 with RESULT_OK, closing the dialog and resetting the
		// flag.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialogShown = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDismiss(DialogInterface diag) {
		if (dialogShown) {
			finish();
		}
	}
}
