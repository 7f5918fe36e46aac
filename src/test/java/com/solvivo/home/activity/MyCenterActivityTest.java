package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 个人中心 of the designer home (IndexActivity's to_mycenter): the signed-in user's name, company
 * and city (h_test has no area) are shown, and 投标记录 opens the bid records with from 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyCenterActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheUserAndOpensTheBidRecords() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only IndexActivity opens MyCenterActivity, and no screen opens IndexActivity, so the test opens it by Intent.
		MyCenterActivity activity = Robolectric.buildActivity(MyCenterActivity.class,
				new Intent(app, MyCenterActivity.class)).setup().get();
		assertEquals("测试管家", ((TextView) activity.findViewById(R.id.tvDesignerName)).getText().toString());
		assertEquals("测试装修公司", ((TextView) activity.findViewById(R.id.tvDesignerComm)).getText().toString());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.my_area)).getText().toString());

		HSession.tap(activity.findViewById(R.id.to_bidrecord));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BidRecordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("from", 0));
	}
}
