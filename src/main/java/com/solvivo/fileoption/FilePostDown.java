/*
 * Downloads one URL to a local file on a background thread and reports the saved path through a
 * FileBackDataI callback on the UI thread. A caller runs execute(url, path): onPreExecute shows
 * the optional view, doInBackground fetches the body with HttpURLConnection, writes it to the path
 * and returns the absolute path or null, and onPostExecute hides the view and calls onPostBack
 * with the path, a success flag and the stored object.
 */
package com.solvivo.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvivo.interfaces.FileBackDataI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FilePostDown extends AsyncTask<String, Void, String> {
	private final String TAGS = "FilePostDown";
	private FileBackDataI mBackData;
	private View mProgressBar;
	/**
	 * Passed back as-is in every onPostBack call; stays null when the one-argument constructor is
	 * used.
	 */
	private Object mObject;

	/**
	 * 参数是监听
	 * @param backData
	 */
	public FilePostDown(FileBackDataI backData) {
		this.mBackData = backData;
	}

	/**
	 * 参数依次是监听，控件是否显示，Object数据。这个构造方法是当你想控制控件显示时调用，数据和文件路径是AsyncTask任务的参数
	 * @param backData
	 * @param progressBar
	 * @param object
	 */
	public FilePostDown(FileBackDataI backData, View progressBar, Object object) {
		this.mBackData = backData;
		this.mObject = object;
		this.mProgressBar = progressBar;
	}

	/**
	 * 参数依次是监听，Object数据。这个构造方法是不想控制显示时调用
	 * @param backData
	 * @param object
	 */
	public FilePostDown(FileBackDataI backData, Object object) {
		this.mBackData = backData;
		this.mObject = object;
	}

	/**
	 * 首先参数是文件链接，第二个参数是文件保存路径
	 */
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// Both a URL and a target path are required; with fewer, null is returned without any
		// network access, which onPostExecute reports as failure.
		if (params.length < 2 || TextUtils.isEmpty(params[0])
				|| TextUtils.isEmpty(params[1])) {
			return result;
		}
		File mFile = null;
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection httpConn = null;
		try {
			mFile = new File(params[1]);
			// Opening the stream creates or truncates the target file before the connection is
			// made, so the file exists even if the request fails later.
			fos = new FileOutputStream(mFile);
			URL mURL = new URL(params[0]);
			httpConn = (HttpURLConnection) mURL.openConnection();
			// 允许读取输入流
			httpConn.setDoInput(true);
			// 设置是否使用缓存
			httpConn.setUseCaches(false);
			// 设置超时时间
			httpConn.setConnectTimeout(8000);
			// 设置超时时间
			httpConn.setReadTimeout(30000);
			is = httpConn.getInputStream();
			int currentLength = 0;
			Log.e(TAGS, "传递的两个参数为：" + params[0] + "~~~" + params[1]);
			// A status other than 200 falls through to return null; the finally closes the streams
			// and the connection.
			if (httpConn.getResponseCode() == 200) { // 服务器返回200,表示连接成功
				Log.e(TAGS, "返回OK，准备写入文件");
				// The whole body is collected in memory and written with a single write, so memory
				// use grows with the size of the download.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					currentLength += len;
				}
				fos.write(out.toByteArray());
				out.close();
				is.close();
				fos.close();
				// A body of, say, 9 bytes is still written to the file, but result stays null, so
				// the listener is told the download failed.
				if (currentLength < 10) { // 某些情况下文件过小
					return result;
				}
				result = mFile.getAbsolutePath();
				return result;
			}
		} catch (Exception e) {
			// Any exception, including one from the 8 s connect or 30 s read limit, removes the
			// partly written file and leaves result null.
			if (mFile != null && mFile.exists()) {
				mFile.delete();
			}
			Log.e(TAGS, "下载文件发生异常" + e.toString());
		} finally {
			try {
				// Runs on every path, including the early returns, so streams and the connection
				// are released even after the 200 branch has already closed them.
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (Exception e) {
			}
			if (httpConn != null) httpConn.disconnect();
		}
		return result;
	}
	@Override
	protected void onPreExecute()
	{
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(String result)
	{
		
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// Null and empty strings both count as failure; the listener receives the same stored
		// object in either case.
		if (!TextUtils.isEmpty(result)) {
			mBackData.onPostBack(result, true, mObject);
		} else {
			mBackData.onPostBack(result, false, mObject);
		}

	}
}
