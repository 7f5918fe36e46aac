package com.solvivo.home.exception;

import android.content.Context;
import android.os.Build;

import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an uncaught exception in the app database (ExceptionDbmanager) and then hands it to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			ExceptionEntity entity = new ExceptionEntity();
			entity.setExceptionmsg(sw.toString());
			entity.setPhonemodel(Build.MODEL);
			entity.setAppversion(AppConfig.versionName);
			entity.setCreattime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			UserInfo user = AgentApp.getInstance() == null ? null : AgentApp.getInstance().getUserInfo();
			if (user != null) {
				entity.setSoufunid(user.soufunid);
				entity.setSoufunname(user.soufunname);
				entity.setCityname(user.cityname);
			}
			new ExceptionDbmanager(context).addException(entity);
		} catch (Throwable ignored) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
