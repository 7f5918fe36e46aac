/*
 * Reads the saved address string from the app-private "dizhi" preferences, returning an empty
 * string when none is stored.
 */
package com.solvivo.home.manager.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class GainAddress {

	Context mContext;

	public GainAddress(Context context) {
		mContext = context;
	}

	public String getAddress() {
		SharedPreferences sp_dizhi = mContext.getSharedPreferences("dizhi",
				Context.MODE_PRIVATE);
		String address = sp_dizhi.getString("address", "");
		return address;
	}
}
