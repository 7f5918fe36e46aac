package com.solvivo.jc.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.solvivo.jc.AgentApp;

/**
 * 界面工具: 提示、进度框、着色文字
 */
public class UiUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示进度框 */
	public static Dialog showProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/** 用颜色资源给文字着色 */
	public static CharSequence coloredText(String text, int colorRes) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(AgentApp.getInstance().getResources().getColor(colorRes)), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
