package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 团队: the foreman's team screen asks the server for ConstructionGroupInfo and shows the group's
 * code and members (plus the add and delete icons).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TeamManagementActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheTeamTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		TeamManagementActivity activity = Robolectric
				.buildActivity(TeamManagementActivity.class, new Intent(app, TeamManagementActivity.class)).setup().get();

		TextView num = (TextView) activity.findViewById(R.id.tv_num);
		long deadline = System.currentTimeMillis() + 10000;
		while (!"编号：G301".equals(num.getText().toString()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("编号：G301", num.getText().toString());
		// two members, then the add and delete icons
		assertEquals(4, ((GridView) activity.findViewById(R.id.gv_members)).getAdapter().getCount());
	}
}
