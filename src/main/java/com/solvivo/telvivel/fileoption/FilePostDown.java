/*
 * Downloads a URL to a local file on a background thread and reports the saved path, or null, when
 * done. Callers pass two strings, the source URL and the destination path; doInBackground fetches
 * with HttpURLConnection, and onPostExecute, on the main thread, hides the optional progress view
 * and picks where the result goes. When the static currentChatActivity is a ChatActivity and a
 * Chat was supplied, a message whose isComMsg is not 0 has its dataname column updated through
 * ChatDbManager and the screen refreshed. Every other case hands the PostBackCallback the path, a
 * success flag and the caller's object.
 */
package com.solvivo.telvivel.fileoption;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.callback.PostBackCallback;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.telvivel.activity.ChatActivity;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.manager.ChatDbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FilePostDown extends AsyncTask<String, Void, String> {
	private PostBackCallback mBackData;
	private final String TAGS = "FilePostDown";
	private Object mObject;
	private View mProgressBar;
	Chat mChat;
	/**
	 * Shared by every instance. onPostExecute tests its runtime type, and the default plain
	 * Activity never passes the ChatActivity check.
	 */
	public static Activity currentChatActivity = new Activity();
	public FilePostDown(PostBackCallback backData) {
		this.mBackData = backData;
	}

	/**
	 * Only this constructor sets mChat, so only tasks built with it can reach the chat-row branch
	 * in onPostExecute.
	 */
	public FilePostDown(PostBackCallback backData, View progressBar,
			Object object, Chat chat) {
		this.mBackData = backData;
		this.mObject = object;
		this.mProgressBar = progressBar;
		this.mChat = chat;
	}

	public FilePostDown(PostBackCallback backData, Object object) {
		this.mBackData = backData;
		this.mObject = object;
	}

	@Override
	protected String doInBackground(String... param) {
		File file = null;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		int filesize;
		String path = null;
		// Both the URL and the destination are required; with fewer than two values or an empty
		// one, nothing is opened and null is returned.
		if (param.length >= 2 && !TextUtils.isEmpty(param[0])
				&& !TextUtils.isEmpty(param[1])) {
			try {
				file = new File(param[1]);
				// Opening the stream creates or truncates the destination before any network work.
				fos = new FileOutputStream(file);
				URL url = new URL(param[0]);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.setUseCaches(false);
				// Allows 8 s to connect and 30 s between reads; a timeout throws into the catch
				// below.
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(30000);
				is = conn.getInputStream();
				filesize = 0;
				Log.e(TAGS, "传递的两个参数为：" + param[0] + "~~~" + param[1]);
				if (conn.getResponseCode() == 200) {
					Log.e(TAGS, "返回OK，准备写入文件");
					// The whole body is buffered in memory and written in one call. filesize
					// counts the bytes read, so a 3-byte body gives 3.
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] date = new byte[1024];
					int lenbuff = 0;
					while ((lenbuff = is.read(date)) != -1) {
						outStream.write(date, 0, lenbuff);
						filesize += lenbuff;
					}
					fos.write(outStream.toByteArray());
					outStream.close();
					is.close();
					fos.close();
					// a download of fewer than 5 bytes counts as failed
					if (filesize < 5) {
						path = null;
					} else {
						path = file.getAbsolutePath();
					}
				}
			} catch (Exception e) {
				// Removes the partly written or empty file after any exception, and path stays
				// null.
				if (file != null && file.exists())
					file.delete();
				Log.e(TAGS, "下载文件发生异常" + e.toString());
			} finally {
				// Repeats the closes for the exception path; errors while closing are ignored.
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (Exception e) {
				}
				if (conn != null) conn.disconnect();
			}
		}
		return path;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String path) {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		UtilsLog.e("exam", path+"---------result-------"+mChat);
		if (currentChatActivity instanceof ChatActivity && mChat != null) {
			// isComMsg 0 goes to the callback; any other value stores the outcome in the message
			// row instead.
			if (mChat.isComMsg == 0) {
				if (!TextUtils.isEmpty(path)) {
					mBackData.onPostBack(path, true, mObject);
				} else {
					mBackData.onPostBack(path, false, mObject);
				}
			}else{
				if (!TextUtils.isEmpty(path)) {
					mChat.dataname = path;
				}else{
					// Stores the literal "fail" in place of a path so the row records the
					// unsuccessful download.
					mChat.dataname = "fail";
				}
				new ChatDbManager(currentChatActivity).updateColum(mChat._id, "dataname",mChat.dataname);
				((ChatActivity)currentChatActivity).refresh();
			}
		} else {
			// Without a chat screen or a Chat, an empty or null path is reported as failure.
			UtilsLog.e("exam", "---------result-------"+path);
			if (!TextUtils.isEmpty(path)) {
				mBackData.onPostBack(path, true, mObject);
			} else {
				mBackData.onPostBack(path, false, mObject);
			}
		}
	}
}
