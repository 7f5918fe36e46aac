package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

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

import standin.StandInServer;

/**
 * J's 选择推送时间 (PushSetTimeActivity; nothing in J starts it, the host opens it for a result with no
 * extras, as H's PushSetActivity does): the stored push time (prefs push_time / times) is ticked, and a
 * tapped option goes back as push_time with result 100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcPushSetTimeTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void ticksTheStoredTimeAndReturnsTheTappedOne() {
		JcSession.login();
		AgentApp.getInstance().getSharedPreferences("push_time", Context.MODE_PRIVATE).edit()
				.putString("times", "10:00-22:00").commit();
		// Opened by Intent after the login: only PushSetActivity starts PushSetTimeActivity, and nothing the program reaches opens it.
		PushSetTimeActivity activity = Robolectric.buildActivity(PushSetTimeActivity.class,
				new Intent(AgentApp.getInstance(), PushSetTimeActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_distict);
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, new FrameLayout(activity));
			assertEquals("row " + i, i == 3 ? View.VISIBLE : View.GONE,
					row.findViewById(R.id.iv_right_ischeck_dg).getVisibility());
		}

		list.performItemClick(null, 1, 1);
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals("8:00-22:00", shadowOf(activity).getResultIntent().getStringExtra("push_time"));
	}
}
