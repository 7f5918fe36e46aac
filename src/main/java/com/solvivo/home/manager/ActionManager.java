package com.solvivo.home.manager;

import android.content.Context;

/**
 * The customer detail screen's action helper; the screen only creates it (with its context).
 */
public class ActionManager {
	private final Context context;

	public ActionManager(Context context) {
		this.context = context;
	}
}
