package com.calderel.telvivel.fileoption;

import android.os.AsyncTask;

import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.interfaces.FileBackDataI;

/**
 * Uploads a chat file (voice, picture, log) off the main thread: execute(imei, localPath); the
 * listener gets the server's answer (the file's URL).
 */
public class FilePostUpload extends AsyncTask<String, Void, String> {

	private final FileBackDataI mBackData;

	public FilePostUpload(FileBackDataI backData) {
		this.mBackData = backData;
	}

	@Override
	protected String doInBackground(String... params) {
		if (params.length < 2) {
			return null;
		}
		return VideoNetManager.uploadFile(params[1] == null ? null : new java.io.File(params[1]), params[0], ChatConstants.UPLOAD_PIC_VOICE);
	}

	@Override
	protected void onPostExecute(String result) {
		if (mBackData != null) {
			mBackData.onPostBack(result, result != null);
		}
	}
}
