package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Another user's page (opened from the customer's details with the person's id and name): the
 * person's profile and labels (OthersInfo) and the flowers and eggs others gave with their
 * comments (OthersCommentList) come from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OthersActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsThePersonAndTheCommentsOthersGave() throws Exception {
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();

		Intent intent = new Intent(app, OthersActivity.class);
		intent.putExtra("solvivoId", "20002");
		intent.putExtra("solvivoName", "gz_wang");
		final OthersActivity activity = Robolectric.buildActivity(OthersActivity.class, intent).setup().get();
		HSession.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.freshFlowers.size() > 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("王工长", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("工长", ((TextView) activity.findViewById(R.id.tv_identity)).getText().toString());
		assertEquals("25", ((TextView) activity.findViewById(R.id.tv_flower_count)).getText().toString());
		assertEquals(3, activity.labelItems.size());
		assertEquals("准时", ((TextView) activity.findViewById(R.id.tv_label1)).getText().toString());
		assertEquals("干净", ((TextView) activity.findViewById(R.id.tv_label3)).getText().toString());
		assertEquals(2, activity.freshFlowers.size());
		assertEquals("水电做得很规范", activity.freshFlowers.get(0).commentitemlist.get(0).content);
		assertEquals(2, activity.freshFlowers.get(1).isfloweroregg);
	}
}
