package com.solvivo.home.utils;

import android.content.Context;

/**
 * Holder of H's location state, made once by the Application.
 */
public class LocationHelper {
	private final Context context;

	public LocationHelper(Context context) {
		this.context = context;
	}
}
