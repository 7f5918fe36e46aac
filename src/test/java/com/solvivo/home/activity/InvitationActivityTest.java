package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The invitation QR code, opened from 我的 (PersonFragment's 邀请下载): the screen asks the server for the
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

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void asksForTheUsersCode() throws Exception {
		// h_test (10001, 北京): 我的, then its 邀请下载 row
		MainActivity main = HSession.mine("h_test", "h_pass123");
		HSession.tap(main.findViewById(R.id.rl_invitation));
		InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String[] calls = { "" };
		HSession.waitFor(() -> {
			try (InputStream in = new URL(base + "/standin/store/twocode").openStream()) {
				calls[0] = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
			return calls[0].contains("10001");
		});
		assertTrue(calls[0], calls[0].contains("\"soufunid\":\"10001\""));
		assertTrue(calls[0], calls[0].contains("\"cityname\":\"北京\""));
		// the QR image the answer names is served and shown
		final ImageView code = (ImageView) activity.findViewById(R.id.iv_code);
		HSession.waitFor(() -> loaded(code));
	}

	/** The view shows a picture it loaded, not the loading placeholder (also shown on failure). */
	private static boolean loaded(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.loading;
	}
}
