package com.solvivo.home.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the url into the given directory of the app's internal storage (named after the url's last path segment), reporting the size, the progress, the end or
 * the failure to the listener. download() blocks: callers run it on their own thread.
 */
public class InternalFileDownloader {
	private final Context context;
	private final DownloadListener listener;
	private final String url;
	private final File dir;

	public InternalFileDownloader(Context context, DownloadListener listener, String url, File dir) {
		this.context = context;
		this.listener = listener;
		this.url = url;
		this.dir = dir;
	}

	public void download() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() >= 300) {
				listener.onDownloadFailed();
				return;
			}
			listener.onFileSizeReceived(conn.getContentLength());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File target = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int total = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
				listener.onDownloadProgress(total);
			}
			out.flush();
			listener.onDownloadComplete();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
	}
}
