package com.solvivo.jc.manager;

import android.content.Context;

/**
 * 本地库数据管理器 of the customer detail screen; the screen only creates it (with its context).
 */
public class LocalDataManager {
	private final Context context;

	public LocalDataManager(Context context) {
		this.context = context;
	}
}
