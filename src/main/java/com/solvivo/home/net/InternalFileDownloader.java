package com.solvivo.home.net;

import android.content.Context;

import java.io.File;

/**
 * Downloads the file at the url into the given directory of the app's internal storage (named after the url's last path segment), reporting the size, the progress, the end or
 * the failure to the listener. download() blocks: callers run it on their own thread. The download itself is SdCardDownloader's.
 */
public class InternalFileDownloader extends SdCardDownloader {

	public InternalFileDownloader(Context context, DownloadListener listener, String url, File dir) {
		super(context, listener, url, dir);
	}
}
