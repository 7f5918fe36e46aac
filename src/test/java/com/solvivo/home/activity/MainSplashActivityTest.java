package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvivo.home.AgentApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandInServer;

/**
 * H's start: after its 2 s fade the splash opens the guide on a first run (no saved version), and
 * the login screen when the version was saved but nobody is logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MainSplashActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private Intent routeAfterFade() {
		MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash started no screen", next);
		return next;
	}

	@Test
	public void firstRunOpensTheGuide() {
		assertEquals(IntroductActivity.class.getName(), routeAfterFade().getComponent().getClassName());
	}

	@Test
	public void savedVersionWithoutLoginOpensLogin() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		app.getSharedPreferences("appversion", 0).edit().putString("appversion", version).commit();
		assertEquals(LoginActivity.class.getName(), routeAfterFade().getComponent().getClassName());
	}
}
