package com.solvivo.app.doufang.view;

import android.app.Dialog;
import android.content.Context;

public class ConfirmDialog extends Dialog {
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

}
