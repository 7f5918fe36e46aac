package com.pelmetro.homecloud.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 抢客户提醒框：提示框(AlertDialog)，关闭时通知页面
 */
public class GrabDialog extends AlertDialog {

	public GrabDialog(Context context) {
		super(context);
	}

	/** 关闭时的监听(在 builder() 之后设置) */
	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
}
