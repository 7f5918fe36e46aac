package com.pelmetro.homecloud.nethome;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单线程下载：把 url 的文件下载到目录 dir 下(文件名取 url 最后一段)，过程通过 DownloadListener 回报。
 */
public class SingleThreadDownloadManager {
	protected Context mContext;
	protected DownloadListener mListener;
	protected String mUrl;
	protected File mDir;

	public SingleThreadDownloadManager(Context context, DownloadListener listener, String url, File dir) {
		mContext = context;
		mListener = listener;
		mUrl = url;
		mDir = dir;
	}

	/** 保存的文件 */
	protected File getTargetFile() {
		return new File(mDir, mUrl.substring(mUrl.lastIndexOf('/') + 1));
	}

	/** 在调用线程里下载，失败回调 onDownloadFailure */
	public void download() {
		HttpURLConnection conn = null;
		try {
			if (!mDir.exists()) {
				mDir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mListener.onDownloadFailure();
				return;
			}
			mListener.onGetFileSize(conn.getContentLength());
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(getTargetFile());
				try {
					byte[] buffer = new byte[8192];
					int len;
					int downloaded = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						downloaded += len;
						mListener.onDownloadSize(downloaded);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			mListener.onDownloadFinish();
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onDownloadFailure();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
