package com.solvivo.home.manager;

import android.content.Context;

/**
 * Holder of H's push state, made once by the Application.
 */
public class PushManager {
	private final Context context;

	public PushManager(Context context) {
		this.context = context;
	}
}
