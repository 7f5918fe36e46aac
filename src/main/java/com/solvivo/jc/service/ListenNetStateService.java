package com.solvivo.jc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.solvivo.jc.exception.ExceptionDbmanager;
import com.solvivo.jc.exception.ExceptionEntity;
import com.solvivo.jc.net.ApiConstants;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.NetworkUtils;
import com.solvivo.jc.utils.StringUtils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网络状态改变服务
 */
public class ListenNetStateService extends Service {
	private NetworkInfo networkInfo;
	private ConnectivityManager connectivityManager;

	private String ownerEmail = "user.one@mail.example";
	private String ownerPassword = "PASSWORD_PLACEHOLDER";
	private String contactEmail = "user.two@mail.example";
	/**
	 * The receiver is registered dynamically in onCreate and unregistered in onDestroy, so it
	 * exists only while this service runs.
	 */
	private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

				networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {

					String name = networkInfo.getTypeName();
					LogUtils.info("chat", "联网方式" + NetworkUtils.getNetworkType(context));
					// Logged exceptions are uploaded only on Wi-Fi and only when reporting is
					// switched on.
					if ("WIFI".equals(name) && LogUtils.reportExceptions) {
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
		// 动态注册广播接收器connectionReceiver，对网络状态监听
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		unregisterReceiver(connectionReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private static final Runnable emptyTask = new Runnable() {
		@Override
		public void run() {

		}
	};

	/**
	 * 发送Exception日志信息到服务器
	 */
	private void uploadExceptions(Context context) {

		final FinalHttp api = new FinalHttp();
		final ExceptionDbmanager exceptionDbmanager = new ExceptionDbmanager(context);
		List<ExceptionEntity> exceptionList = exceptionDbmanager.getExceptionList();
		if (exceptionList == null || exceptionList.size() <= 0)
			return;
		StringBuffer exception = new StringBuffer();
		// Sends at most 10 records per upload. Records are separated by "||" and fields within a
		// record by "$$", and a missing field is left empty so every record has the same number of
		// fields.
		for (int i = 0; i < (exceptionList.size() > 10 ? 10 : exceptionList.size()); i++) {
			final ExceptionEntity exceptionEntity = exceptionList.get(i);
			exception.append(StringUtils.isNullOrEmpty(exceptionEntity.getSoufunid()) ? "" : exceptionEntity.getSoufunid()).append("$$").append(StringUtils.isNullOrEmpty(exceptionEntity.getSoufunname()) ? "" : exceptionEntity.getSoufunname()).append("$$").append(StringUtils.isNullOrEmpty(exceptionEntity.getAppversion()) ? "" : exceptionEntity.getAppversion())
					.append("$$").append(StringUtils.isNullOrEmpty(exceptionEntity.getPhonemodel()) ? "" : exceptionEntity.getPhonemodel()).append("$$").append("zxbapp").append("$$").append("2").append("$$").append("$$")
					.append(StringUtils.isNullOrEmpty(exceptionEntity.getCityname()) ? "" : exceptionEntity.getCityname()).append("$$").append(exceptionEntity.getExceptionmsg()).append("$$").append(StringUtils.isNullOrEmpty(exceptionEntity.getCreattime()) ? "" : exceptionEntity.getCreattime()).append("$$").append(ApiConstants.osVersion)
					.append("||");
		}
		String excep = exception.toString();
		// Drops the "||" after the last record.
		if (excep.endsWith("||")) {
			excep = excep.substring(0, excep.length() - 2);
		}

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("exmsg", excep);

		api.addHeader("phonetype", ApiConstants.phoneModel);
		api.addHeader("osversion", ApiConstants.osVersion);

		api.post(LogUtils.exceptionUrl, ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {

				super.onSuccess(t);
				// On success the whole exception table is cleared, including any records past the
				// first 10 that were not sent.
				exceptionDbmanager.cleanException();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});

	}
}
