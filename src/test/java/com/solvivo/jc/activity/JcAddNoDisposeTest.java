package com.solvivo.jc.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 添加待办 (AddNoDisposeActivity; nothing in J starts it, the host opens it with orderId): the
 * reminder is posted (AddUnDone) with its order, text and a time not before now, and the screen
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAddNoDisposeTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void postsTheReminder() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts AddNoDisposeActivity.
		Intent intent = new Intent(AgentApp.getInstance(), AddNoDisposeActivity.class);
		intent.putExtra("orderId", "6411");
		final AddNoDisposeActivity activity = Robolectric.buildActivity(AddNoDisposeActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.addnodispose_edit)).setText("提醒业主选购瓷砖");
		TextView date = (TextView) activity.findViewById(R.id.addnodispose_date);
		date.setText("2000-01-01 09:00");
		HSession.tap(activity.findViewById(R.id.addnodispose_sure));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("a past time was accepted", activity.isFinishing());

		date.setText("2099-07-01 10:00");
		activity.findViewById(R.id.addnodispose_sure).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AddUnDone").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"OrderId\":\"6411\"") && sent.contains("提醒业主选购瓷砖")
				&& sent.contains("2099-07-0110:00") && !sent.contains("2000-01-01"));
	}
}
