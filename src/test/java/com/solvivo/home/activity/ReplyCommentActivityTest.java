package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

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
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Replying to a client's comment, opened from CustomRcommentsActivity with the comment's id: the
 * typed reply is sent (AddReplyComment) with the comment and the replying user, and the screen
 * closes with result 100 and isSuccess "true" when the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ReplyCommentActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsTheReplyAndClosesWhenAccepted() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login, as CustomRcommentsActivity builds it: nothing the program reaches opens that.
		Intent intent = new Intent(app, ReplyCommentActivity.class);
		intent.putExtra("commentid", "c-9001");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ReplyCommentActivity activity = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();

		((EditText) activity.findViewById(R.id.et_text)).setText("谢谢您的评价");
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(100, shadow.getResultCode());
		assertEquals("true", shadow.getResultIntent().getStringExtra("isSuccess"));

		String stored;
		try (InputStream in = new URL(base + "/standin/store/replycomments").openStream()) {
			stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(stored, stored.contains("c-9001"));
		assertTrue(stored, stored.contains("10001"));
	}
}
