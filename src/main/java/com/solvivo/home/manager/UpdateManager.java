package com.solvivo.home.manager;

import android.os.Handler;
import android.os.Message;

import com.solvivo.home.entity.Upgrade;
import com.solvivo.home.net.ApiClient;

import java.util.HashMap;

/**
 * H's version check (the person centre's "检查升级"): asks the server for the newest version in the
 * background and hands the Upgrade (null when the request failed) to AgentApp's handler, which opens
 * UpdateActivity or shows "已经是最新版本啦" / "检测失败".
 */
public class UpdateManager {
	private final Handler handler;
	private final int whatCheck;
	private final int whatForce;

	public UpdateManager(Handler handler, int whatCheck, int whatForce) {
		this.handler = handler;
		this.whatCheck = whatCheck;
		this.whatForce = whatForce;
	}

	/** force: the new version must be installed (UpdateActivity's force_update). */
	public void checkForUpDate(final boolean force) {
		new Thread() {
			@Override
			public void run() {
				Upgrade upgrade = null;
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("messagename", "CheckUpdate");
					params.put("os", "android");
					upgrade = ApiClient.request(params, Upgrade.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (force && upgrade == null) {
					return;
				}
				Message msg = handler.obtainMessage(force ? whatForce : whatCheck, upgrade);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
