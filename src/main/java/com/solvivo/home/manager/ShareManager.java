package com.solvivo.home.manager;

import android.content.Context;

/**
 * Sharing of H (WeChat and the like). init() is called once the splash starts.
 */
public class ShareManager {
	private final Context context;
	private boolean initialized;

	public ShareManager(Context context) {
		this.context = context;
	}

	/** Marks sharing ready; repeated calls do nothing. */
	public void init() {
		if (initialized) {
			return;
		}
		initialized = true;
	}
}
