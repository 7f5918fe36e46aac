package com.solvivo.home.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import com.solvivo.home.exception.ExceptionDbmanager;
import com.solvivo.home.exception.ExceptionEntity;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网络状态改变服务: while it runs it listens for connectivity changes, and on Wi-Fi sends the
 * crashes CrashHandler logged (at most 10 a time) to the server, clearing them once sent.
 */
public class ListenNetStateService extends Service {

	private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					LogUtils.info("chat", "联网方式" + networkInfo.getTypeName());
					if ("WIFI".equals(networkInfo.getTypeName()) && LogUtils.reportExceptions) {
						uploadExceptions(context);
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
	}

	/** Sends the logged crashes, fields joined by "$$" and records by "||". */
	private void uploadExceptions(Context context) {
		final ExceptionDbmanager exceptionDbmanager = new ExceptionDbmanager(context);
		List<ExceptionEntity> exceptionList = exceptionDbmanager.getExceptionList();
		if (exceptionList == null || exceptionList.size() <= 0) {
			return;
		}
		StringBuilder exception = new StringBuilder();
		for (int i = 0; i < Math.min(10, exceptionList.size()); i++) {
			ExceptionEntity e = exceptionList.get(i);
			if (i > 0) {
				exception.append("||");
			}
			exception.append(orEmpty(e.getSoufunid())).append("$$").append(orEmpty(e.getSoufunname())).append("$$")
					.append(orEmpty(e.getAppversion())).append("$$").append(orEmpty(e.getPhonemodel())).append("$$")
					.append("zxbapp").append("$$").append("2").append("$$").append("$$")
					.append(orEmpty(e.getCityname())).append("$$").append(e.getExceptionmsg()).append("$$")
					.append(orEmpty(e.getCreattime())).append("$$").append(Build.VERSION.RELEASE);
		}
		FinalHttp api = new FinalHttp();
		api.addHeader("phonetype", Build.MODEL);
		api.addHeader("osversion", Build.VERSION.RELEASE);
		AjaxParams params = new AjaxParams();
		params.put("exmsg", exception.toString());
		api.post(LogUtils.exceptionUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				exceptionDbmanager.cleanException();
			}
		});
	}

	private static String orEmpty(String s) {
		return StringUtils.isNullOrEmpty(s) ? "" : s;
	}
}
