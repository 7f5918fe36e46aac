package com.solvivo.jc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.net.HttpClient;
import com.solvivo.jc.net.HttpResponse;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.LogUtils;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class SetPushTimeService extends Service {
	private AgentApp app;
	private Timer timer;
	private ResultHandler resultHandler;
	private String pushTime;
	private int pushOpen;

	@Override
	public void onCreate() {
		super.onCreate();
		app = AgentApp.getInstance();
		timer = new Timer();
		resultHandler = new ResultHandler();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		// The "open" extra defaults to 1 when missing. Each start uses the latest extras.
		pushTime = intent.getStringExtra("time");
		pushOpen = intent.getIntExtra("open", 1);
		// The 500 ms delay runs the request on the timer thread, away from the main thread.
		timer.schedule(new UpdatePushTimeTask(), 500);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private final class UpdatePushTimeTask extends TimerTask {
		@Override
		public void run() {
			try {
				HttpClient client = new HttpClient();
				String url = System.getProperty("solvivo.server", "http://chat.client.example") + "/HttpupdatetimeByAndroid?username="
						+ URLEncoder.encode(app.getUserInfo2().soufunname, "UTF-8") + "&timeflag=" + pushTime + "&isopen=" + pushOpen;
                LogUtils.info("u", url);
				HttpResponse response = client.get(url);
				String result = JsonParser2.readString(response.getBody());
				Message msg = new Message();
				// Only a body of exactly "ok" counts as success; any other reply or exception is
				// reported as a failure.
				if (!result.equals("ok")) {
					msg.what = -1;
				} else {
					msg.what = 1;
				}
				resultHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				resultHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Created in onCreate on the main thread, so the toast and stopSelf run there. A failure
	 * leaves the service running.
	 */
	private final class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(SetPushTimeService.this, "网络连接异常，推送时间段设置失败，请重试", Toast.LENGTH_SHORT).show();
                LogUtils.info("u", "修改失败");
				break;
			case 1:
                LogUtils.info("u", "修改成功");
				stopSelf();
				break;
			}
		}

	}
}
