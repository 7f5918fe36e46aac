package com.solvivo.jc.manager;

import android.content.Context;

import java.io.File;

/**
 * 用户数据管理: clear() 清除上次运行留下的用户临时数据(应用缓存目录下的 user 目录)
 */
public class UserManager {
	private final Context context;

	public UserManager(Context context) {
		this.context = context;
	}

	/** 清除用户临时数据 */
	public void clear() {
		delete(new File(context.getCacheDir(), "user"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		file.delete();
	}
}
