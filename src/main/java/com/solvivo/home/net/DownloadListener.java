package com.solvivo.home.net;

public interface DownloadListener {
	/**
	 * 获取要下载文件大小（这个一般是第一个调用）
	 * @param size
	 */
	public void onFileSizeReceived(int size);
	/**
	 * 返回下载的数据（这个一般是第二个调用）
	 * @param size
	 */
	public void onDownloadProgress(int size);
	/**
	 * 下载完成
	 */
	public void onDownloadComplete();
	/**
	 * 下载失败
	 */
	public void onDownloadFailed();
}
