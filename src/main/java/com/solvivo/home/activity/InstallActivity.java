/*
 * Shows a dialog offering to install an already downloaded APK, whose folder and file name come
 * from intent extras. Choosing install resets the saved download progress and opens the APK with
 * ACTION_VIEW through the system installer. With force_update there is no cancel button and the
 * dialog cannot be cancelled. Cancelling or dismissing after a cancel finishes the activity.
 */
package com.solvivo.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.solvivo.home.R;
import com.solvivo.home.widget.CustomDialog;

import java.io.File;

public class InstallActivity extends BaseActivity implements
		DialogInterface.OnDismissListener {

	private CustomDialog.CustomDialogBuilder dialogBuilder;
	private CustomDialog dialog;
	private String apkDir, apkName;
	private boolean forceUpdate = false;
	/**
	 * The negative button or a cancel sets this flag. onDismiss finishes the activity only when it
	 * is set, so the install path calls finish itself.
	 */
	private boolean userCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		apkDir = intent.getStringExtra("update_apk_path");
		apkName = intent.getStringExtra("apk_name");
		forceUpdate = intent.getBooleanExtra("force_update", false);

		dialogBuilder = new CustomDialog.CustomDialogBuilder(this);

		showUpdateDialog(forceUpdate);
	}

	private void showUpdateDialog(boolean isforce) {
		dialogBuilder.setTitle(getString(R.string.update_tip));
		dialogBuilder.setMessage(getString(R.string.downed_install));

		dialogBuilder.setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击安装，则重置下载进度

				SharedPreferences sp = getApplication().getSharedPreferences(
						"updateProgress", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Both progress values in the "updateProgress" preferences go back to 0.
				editor.putLong("FileSize", 0);
				editor.putLong("Downloaded", 0);
				editor.commit();

				// This dismiss reaches onDismiss while userCancelled is still false. The finish
				// below is what closes the activity.
				dialog.dismiss();
				// 安装..
				installApk(apkDir + File.separator + apkName);

				finish();

			}

		});

		if (isforce) {
			// A forced update has no negative button and cannot be cancelled, so install is the
			// only way out of the dialog.
			dialogBuilder.setCancelable(false);
		} else {
			dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					userCancelled = true;

				}

			});
		}

		dialog = dialogBuilder.create();

		dialog.show();

		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				userCancelled = true;
			}

		});
	}

	private void installApk(String path) {
		File file = new File(path);
		// If the file is missing nothing is launched, but the click handler still finishes the
		// activity.
		if(file.exists()){
			Intent intent = new Intent();   
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
			//文件作为数据源 
			intent.setAction(Intent.ACTION_VIEW); 
			String type = "application/vnd.android.package-archive"; 
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (userCancelled) {
			finish();
		}
	}

}
