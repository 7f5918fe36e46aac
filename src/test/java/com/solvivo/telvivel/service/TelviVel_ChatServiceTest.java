package com.solvivo.telvivel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's chat service, started for a logged-in user: it asks the chat transit (command=login) for the
 * socket address and connects to the chat relay under the user's IM name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TelviVel_ChatServiceTest {
	private ServiceController<TelviVel_ChatService> controller;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void stop() {
		if (controller != null)
			controller.destroy();
	}

	@Test
	public void connectsToTheChatRelayThroughTheTransit() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.password = "h_pass123";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		// as LoginActivity does after a login
		com.solvivo.home.utils.AppSettings.cityName = info.cityname;

		controller = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		long deadline = System.currentTimeMillis() + 10000;
		while (!TelviVel_ChatService.isConnect && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(TelviVel_ChatService.isConnect);
		assertEquals("h:h_test", TelviVel_ChatService.userName);
		assertEquals("standin-key", ChatInit.publickey);
	}
}
