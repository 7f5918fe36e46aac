package com.pelmetro.homecloud.net.downloader;

import android.content.Context;

import com.pelmetro.homecloud.nethome.SingleThreadDownloadManager;

import java.io.File;

/**
 * 没有SD卡时的升级包下载：下载到应用内部目录，下载完成后设为其他应用(安装器)可读。
 */
public class UpdateDownloadManager extends SingleThreadDownloadManager {

	public UpdateDownloadManager(Context context, DownloadListener listener, String url, File dir) {
		super(context, listener, url, dir);
	}

	@Override
	public void download() {
		super.download();
		File file = getTargetFile();
		if (file.exists()) {
			file.setReadable(true, false);
		}
	}
}
