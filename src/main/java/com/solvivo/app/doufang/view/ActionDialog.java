/*
 * Plain Dialog subclass created with an explicit theme resource; adds nothing else.
 */
package com.solvivo.app.doufang.view;

import android.app.Dialog;
import android.content.Context;

public class ActionDialog extends Dialog {
	public ActionDialog(Context context, int theme) {
		super(context, theme);
	}
}
