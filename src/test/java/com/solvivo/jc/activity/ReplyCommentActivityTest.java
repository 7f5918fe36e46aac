package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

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
 * J's 回复评论 (CustomRcommentsActivity's reply button opens it with commentid): the typed reply
 * is sent (AddReplyComment) with the comment and the replying user, and the screen closes with
 * result 100 and isSuccess "true".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ReplyCommentActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheReplyAndCloses() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: only CustomRcommentsActivity starts ReplyCommentActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(AgentApp.getInstance(), ReplyCommentActivity.class);
		intent.putExtra("commentid", "jc-9101");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final ReplyCommentActivity activity = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_text)).setText("感谢您的评价");
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		JcSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals("true", shadowOf(activity).getResultIntent().getStringExtra("isSuccess"));
		String stored;
		try (InputStream in = new URL(base + "/standin/store/replycomments").openStream()) {
			stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(stored, stored.contains("\"commentid\":\"jc-9101\""));
		assertTrue(stored, stored.contains("\"replysoufunid\":\"20002\""));
	}
}
