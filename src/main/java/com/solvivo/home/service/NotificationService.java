/*
 * Polls the server every 15 minutes for the logged-in user's default status and broadcasts whether
 * its waitqiangcount is positive. onCreate schedules the first run. Each run reads the user and
 * the stored time, requests a zxbAppDefaultInfo, sets the user's type, sends the flag, saves the
 * user and reposts itself. onDestroy removes the pending run.
 */
package com.solvivo.home.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.entity.zxbAppDefaultInfo;
import com.solvivo.home.manager.SelectTimeDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;

public class NotificationService extends Service {

	private Handler objHandler = new Handler();
	private SelectTimeDbManager mdbManager;
	private int intCounter = 0;
	public Activity baseActivity = null;
	/**
	 * Broadcast value: "1" when waitqiangcount is above zero, otherwise "0"; it is reassigned on
	 * every non-null response.
	 */
	private String isHas = "0";

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {
		
		mdbManager = new SelectTimeDbManager(this);
		
		// The first run comes 900000 ms (15 minutes) after creation, not immediately; each run
		// schedules the next.
		objHandler.postDelayed(mTasks, 900000);/* 每15分钟执行一次job */
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		
		// Removing the pending run ends the loop, since a run only reposts itself at its end.
		objHandler.removeCallbacks(mTasks);
		this.stopSelf();
		super.onDestroy();
	}

	private Runnable mTasks = new Runnable() {
		public void run() {

			intCounter++;
			UtilsLog.i("message", "Counter:" + Integer.toString(intCounter));
			try {
				UserInfo info = AgentApp.getInstance().getUserInfo();
				String time = mdbManager.getTime();

				Map<String, String> params = new HashMap<String, String>();
				params.put("messagename", "zxbAppDefault");
				params.put("gjSolvivoId", info.soufunid);		
				// The stored time goes under its own key, as IndexActivity sends it, beside the soufunid.
				params.put("updatetime",time);
				zxbAppDefaultInfo zxbinfo = AgentApi.getBeanByPullXml(params,
						zxbAppDefaultInfo.class);
				
				if (zxbinfo != null) {
					// Only the exact string "0" yields type "6"; any other value, including null,
					// yields "7".
					if ("0".equals(zxbinfo.isgjpass)) {
						info.type = "6";
					} else {
						info.type = "7";
					}
					// Parsed in base 10: "3" gives "1", while "0" or "-2" give "0"; null or
					// non-numeric text throws, which skips the broadcast and setUserInfo.
					if(Integer.parseInt(zxbinfo.waitqiangcount, 10)>0){
						isHas="1";
					}
					else{
						isHas="0";
					}
					Intent intent = new Intent();
					intent.putExtra("count", isHas);//发送广播
					intent.setAction("com.solvivo.home.service.NotificationService");
					sendBroadcast(intent);
				}
				// Also runs when the response is null, saving the user without changes.
				AgentApp.getInstance().setUserInfo(info);
			} catch (Exception e) {
				UtilsLog.i("message", "zxbAppDefault job failed: " + e);
			}
			// Reposting after the catch keeps the 15-minute loop going when a run fails.
			objHandler.postDelayed(mTasks, 900000);

		}
	};

	
}
