package com.calderel.telvivel.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.interfaces.FileBackDataI;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a chat file: execute(url, localPath); the listener gets the local path.
 */
public class FilePostDown extends AsyncTask<String, Void, String> {

	/** The chat screen showing now (its voice and picture rows download through this). */
	public static ChatActivity currentChatActivity;

	private final FileBackDataI mBackData;

	public FilePostDown(FileBackDataI backData) {
		this.mBackData = backData;
	}

	@Override
	protected String doInBackground(String... params) {
		if (params.length < 2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
			return null;
		}
		File file = new File(params[1]);
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mBackData != null) {
			mBackData.onPostBack(result, result != null);
		}
	}
}
