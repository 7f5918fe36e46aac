package com.solvivo.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.activity.LoginOldActivity;
import com.solvivo.home.activity.MainActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's old chat service, started by the old login (LoginOldActivity) once the server accepts the
 * account: it asks the chat transit (CHAT_URL) for the socket address and connects to the chat
 * relay as "h:" + the user's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatServiceTest {
	private ServiceController<ChatService> controller;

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
	public void loginStartsItAndItConnectsToTheChatRelay() throws Exception {
		AgentApp app = AgentApp.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoginOldActivity login = Robolectric.buildActivity(LoginOldActivity.class,
				new Intent(app, LoginOldActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_test");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass123");
		login.findViewById(R.id.btn_login).performClick();
		Intent start = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (start == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			start = shadowOf(app).getNextStartedService();
		}
		assertNotNull("the login started no service", start);
		assertEquals(ChatService.class.getName(), start.getComponent().getClassName());

		// the login opened the home screen, which is in front
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		controller = Robolectric.buildService(ChatService.class, start).create().startCommand(0, 1);
		deadline = System.currentTimeMillis() + 10000;
		while (!ChatService.isConnect && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ChatService.isConnect);
		assertEquals("h:h_test", ChatService.userName);
	}
}
