package com.solvivo.jc.exception;

import android.content.Context;
import android.os.Build;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常的处理: 把异常信息存入本地异常表(联网时由 ListenNetStateService 上报), 再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveException(ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveException(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		ExceptionEntity entity = new ExceptionEntity();
		entity.setExceptionmsg(writer.toString());
		entity.setAppversion(LogUtils.appVersion);
		entity.setPhonemodel(Build.MODEL);
		entity.setCreattime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		UserInfo user = AgentApp.getInstance() == null ? null : AgentApp.getInstance().getUserInfo2();
		if (user != null) {
			entity.setSoufunid(user.soufunid);
			entity.setSoufunname(user.soufunname);
			entity.setCityname(user.cityname);
		}
		new ExceptionDbmanager(context).addException(entity);
	}
}
