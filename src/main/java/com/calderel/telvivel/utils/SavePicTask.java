package com.calderel.telvivel.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;

import java.io.File;

/**
 * Saves a chat picture (or video) into the gallery folder: execute(sourcePath, targetPath).
 */
public class SavePicTask extends AsyncTask<String, Void, Boolean> {

	private final ChatFileCacheManager manager;
	private final Context context;

	public SavePicTask(ChatFileCacheManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			if (params[0] == null || !new File(params[0]).exists()) {
				return false;
			}
			manager.saveImageToGallery(context, params[0], params[1]);
			return new File(params[1]).exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		TelviVelUtils.showToast(context, result ? "已保存到" + ChatFileCacheManager.getInstance().getSavePicPath() : "保存失败");
	}
}
