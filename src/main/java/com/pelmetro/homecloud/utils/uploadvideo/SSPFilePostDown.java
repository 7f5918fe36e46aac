/*
 * Downloads a URL to a local path on a background thread and reports the outcome to a
 * FileBackDataI callback. execute takes the URL first and the destination path second.
 * doInBackground returns the file's absolute path on success or null otherwise. onPostExecute,
 * which AsyncTask runs on the UI thread, hides the optional view and turns that value into the
 * success flag passed to onPostBack together with mObject.
 */
package com.pelmetro.homecloud.utils.uploadvideo;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelmetro.homecloud.interfaces.FileBackDataI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description		:负责处理文件下载的工具类
 */
public class SSPFilePostDown extends AsyncTask<String, Void, String> {
	private FileBackDataI mBackData;
	private View mProgressBar;
	private final String TAGS = "FilePostDown";
	/**
	 * Opaque caller value, handed back unchanged to onPostBack so the caller can tell downloads
	 * apart.
	 */
	private Object mObject;

	public SSPFilePostDown(FileBackDataI data) {
		mBackData = data;
	}
	
	public SSPFilePostDown(FileBackDataI data, Object object) {
		mBackData = data;
		mObject = object;
	}

	public SSPFilePostDown(FileBackDataI data, View view, Object object) {
		mBackData = data;
		mObject = object;
		mProgressBar = view;
	}

	@Override
	protected String doInBackground(String... params) {
		// Needs at least two non-empty parameters; otherwise null is returned and reported as
		// failure.
		if (params.length >= 2 && !TextUtils.isEmpty(params[0])&& !TextUtils.isEmpty(params[1])) {
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			File file = null;
			HttpURLConnection urlCon = null;
			int length = 0;
			int currentLength = 0;
			try {
				file = new File(params[1]);
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();//创建上层目录
				}
				// The destination is opened for writing before the connection is made.
				fos = new FileOutputStream(file);
				URL url = new URL(params[0]);
				urlCon = (HttpURLConnection) url.openConnection();
				urlCon.setDoInput(true);
				urlCon.setUseCaches(false);
				urlCon.setConnectTimeout(8000);
				urlCon.setReadTimeout(1000*1000);
				is = urlCon.getInputStream();
				bis = new BufferedInputStream(is);
				bos = new BufferedOutputStream(fos);
				Log.e(TAGS, "传递的两个参数为："+params[0] +"~~~"+params[1]);
				// Only a 200 response writes the body; any other status returns null.
				if(urlCon.getResponseCode() == HttpURLConnection.HTTP_OK){
	                Log.e(TAGS, "返回OK，准备写入文件");
					byte[] buffer = new byte[4*1024];
					while((length = bis.read(buffer)) != -1) {
						bos.write(buffer,0,length);
						bos.flush();
						currentLength += length;
					}
					// A body shorter than 10 bytes, for example 5, counts as failure, though the
					// written file is not deleted.
					if(currentLength<10){//不足10个字节就当错误
						return null;
					}
					return file.getAbsolutePath();
					
				}
				return null;
			} catch (Exception e) {
				//发生异常，删除已下载的文件
				if(file != null&&file.exists()){
					file.delete();
				}
				// Reached after any exception, including a failed connect or read; the partial
				// file has been removed and null is returned below.
				Log.e(TAGS, "下载文件发生异常"+e.toString());
				Log.e("info", "下载文件发生异常"+e.toString());
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String json) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
		// Both null and empty results give a false flag.
		if (!TextUtils.isEmpty(json)) {
			mBackData.onPostBack(json, true, mObject);
		} else {
			mBackData.onPostBack(json, false, mObject);
		}
	}
}
