/*
 * Callbacks for a download: file size, progress, completion and failure.
 */
package com.pelmetro.homecloud.nethome;

public interface DownloadListener {

	abstract void onGetFileSize(int size);
	abstract void onDownloadSize(int progress);
	abstract void onDownloadFinish();
	abstract void onDownloadFailure();
	
}
