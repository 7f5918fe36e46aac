package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The invitation QR code, opened from PersonFragment: the screen asks the server for the
 * steward's code (GjTwoCode) with the user's id and city and shows the QR image it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class InvitationActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void asksForTheUsersCode() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().setLoginState("h_test", "h_pass123", true);
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.cityname = "北京";
		app.setUserInfo(user);

		InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class, new Intent(app, InvitationActivity.class)).setup().get();
		String calls = "";
		long deadline = System.currentTimeMillis() + 10000;
		while (!calls.contains("10001") && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			try (InputStream in = new URL(base + "/standin/store/twocode").openStream()) {
				calls = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
		}
		assertTrue(calls, calls.contains("\"soufunid\":\"10001\""));
		assertTrue(calls, calls.contains("\"cityname\":\"北京\""));
		// the QR image the answer names is served and shown
		final ImageView code = (ImageView) activity.findViewById(R.id.iv_code);
		deadline = System.currentTimeMillis() + 10000;
		while (!loaded(code) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(loaded(code));
	}

	/** The view shows a picture it loaded, not the loading placeholder (also shown on failure). */
	private static boolean loaded(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.loading;
	}
}
