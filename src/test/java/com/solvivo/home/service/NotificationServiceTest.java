package com.solvivo.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's NotificationService: every 15 minutes it asks the server (zxbAppDefault) whether the
 * account passed and whether orders wait, sets the user's type and broadcasts the flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NotificationServiceTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void quarterHourCheckSetsTypeAndBroadcastsWaitingOrders() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		Robolectric.buildService(NotificationService.class).create().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
		assertTrue(findBroadcast(app) == null);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Intent broadcast = findBroadcast(app);
		assertNotNull("no broadcast after 15 minutes", broadcast);
		assertEquals("1", broadcast.getStringExtra("count"));
		assertEquals("6", app.getUserInfo().type);
	}

	/** The quarter-hour check tells the server whose state it asks for (the logged-in user's soufunid) and the stored time. */
	@Test
	public void quarterHourCheckSendsTheUser() throws Exception {
		HSession.login();
		Robolectric.buildService(NotificationService.class).create().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));

		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/zxbAppDefault").openStream()) {
			sent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(sent, sent.contains("\"gjSolvivoId\":\"10001\"") && sent.contains("\"updatetime\":\"2014-01-01\""));
	}

	private Intent findBroadcast(AgentApp app) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent intent : sent) {
			if ("com.solvivo.home.service.NotificationService".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
