package com.solvivo.jc.manager;

import android.os.Handler;

/**
 * 应用更新管理: 检测结果经 handler 回到应用; 记录是否正在下载新版本
 */
public class UpgradeManager {
	private final Handler handler;
	private boolean downloading;

	public UpgradeManager(Handler handler) {
		this.handler = handler;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
}
