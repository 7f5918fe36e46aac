package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.login.ui.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandInServer;

/**
 * J's launcher: MainSplashActivity routes, when its fade ends, to the intro on a new version, to
 * the main screen for a logged-in user and to the login otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MainSplashRoutingTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static String currentVersion() throws Exception {
		AgentApp app = AgentApp.getInstance();
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	/** Opens the splash and lets its 3 s fade run to the end; returns the screen it starts. */
	private static Intent routeOf() {
		ActivityController<MainSplashActivity> controller = Robolectric.buildActivity(MainSplashActivity.class)
				.create().start().resume().visible();
		MainSplashActivity splash = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Animation fade = ((ImageView) splash.findViewById(R.id.iv_logo)).getAnimation();
		if (next == null && fade != null) {
			// No frames are drawn here, so the fade is stepped by hand from its first to its last frame.
			long now = SystemClock.uptimeMillis();
			fade.getTransformation(now, new Transformation());
			fade.getTransformation(now + 3100, new Transformation());
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void firstStartShowsTheIntro() {
		Intent next = routeOf();
		assertEquals(IntroductActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void knownVersionWithoutLoginGoesToLogin() throws Exception {
		AgentApp.getInstance().getSharedPreferences("appversion", Context.MODE_PRIVATE).edit()
				.putString("appversion", currentVersion()).commit();
		Intent next = routeOf();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedInUserGoesToMain() throws Exception {
		AgentApp app = AgentApp.getInstance();
		app.getSharedPreferences("appversion", Context.MODE_PRIVATE).edit()
				.putString("appversion", currentVersion()).commit();
		app.getAccountManager().saveLoginInfo("j_test", "j_pass123", true);
		UserInfo user = new UserInfo();
		user.soufunid = "20001";
		user.soufunname = "j_test";
		app.setUserInfo(user);
		Intent next = routeOf();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
