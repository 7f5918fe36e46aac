package com.solvivo.home.manager;

import android.content.Context;

/**
 * Holds the context of the screen that made it (TakeCustomerActivity).
 */
public class ContextManager {

	private final Context context;

	public ContextManager(Context context) {
		this.context = context;
	}
}
