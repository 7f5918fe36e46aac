/*
 * Sends a statistics report without waiting for it. initHome adds a fixed message name plus the
 * current user's city and id to the caller's map, then calls init. init copies every map entry
 * into a new RequestEntity and executes it on a new thread.
 */
package com.solvivo.home.net;

import com.solvivo.home.AgentApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 统计任务
 * 
 */
public class TongjiTask {
	private static AgentApp mApp;

	public static void initHome(HashMap<String, String> params) {
		mApp = AgentApp.getInstance();
		// These puts change the caller's own map and overwrite any keys it already holds.
		params.put("messagename", "addhuoyue_client_sfb");
		params.put("city", mApp.getUserInfo().cityname);
		params.put("agentid", mApp.getUserInfo().soufunid);
		init(params);
	}

	public static void init(final HashMap<String, String> params) {
		new Thread(new Runnable() {
			public void run() {
				AgentHttpClient mHttpClient = null;
				try {
					mHttpClient = new AgentHttpClient();
					RequestEntity requestentity = new RequestEntity();
					// The map is read here on the new thread, after init has already returned to
					// the caller.
					Set<Map.Entry<String, String>> es = params.entrySet();
					for (Map.Entry<String, String> entry : es) {
						requestentity.addParam(entry.getKey(), entry.getValue());
					}
					try {
						mHttpClient.execute(requestentity);
					} catch (Exception e1) {
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					// This ends only the worker thread; the caller of init has already returned.
					throw new RuntimeException(e2.getMessage(), e2);
				} finally {
					// Runs whether execute succeeded or failed, once the client was created.
					if (mHttpClient != null)
						mHttpClient.close();
				}
			}
		}).start();
	}
}
