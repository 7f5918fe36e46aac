package com.solvivo.jc.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.exception.ExceptionDbmanager;
import com.solvivo.jc.exception.ExceptionEntity;
import com.solvivo.jc.utils.LogUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

import standin.StandInServer;

/**
 * J's network state service (started by the main screen): when the connection turns to Wi-Fi and
 * crash reporting is on, the crashes CrashHandler logged are sent to the server (exmsg) and the
 * local crash table is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ListenNetStateServiceTest {
	private ServiceController<ListenNetStateService> service;
	private boolean reporting;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void stop() {
		LogUtils.reportExceptions = reporting;
		if (service != null) {
			service.destroy();
		}
		JcSession.settle();
	}

	@Test
	public void sendsTheLoggedCrashesOnWifiAndClearsThem() throws Exception {
		reporting = LogUtils.reportExceptions;
		LogUtils.reportExceptions = true;
		final ExceptionDbmanager crashes = new ExceptionDbmanager(AgentApp.getInstance());
		crashes.cleanException();
		ExceptionEntity crash = new ExceptionEntity();
		crash.setSoufunname("j_demo");
		crash.setExceptionmsg("java.lang.IllegalStateException: 测试崩溃");
		crash.setCreattime("2026-12-14 09:00:00");
		crashes.addException(crash);

		service = Robolectric.buildService(ListenNetStateService.class).create().startCommand(0, 1);
		ConnectivityManager cm = (ConnectivityManager) AgentApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED);
		// a Wi-Fi connection names its type so
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		AgentApp.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		JcSession.waitFor(() -> crashes.getExceptionList().isEmpty());
		assertTrue(crashes.getExceptionList().isEmpty());
		String kept = kept();
		assertTrue(kept, kept.contains("java.lang.IllegalStateException: 测试崩溃") && kept.contains("j_demo"));
	}

	private static String kept() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/jExceptions").openStream()) {
			return URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8");
		}
	}
}
