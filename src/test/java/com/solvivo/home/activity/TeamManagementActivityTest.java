package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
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
 * code and members (plus the add and delete icons); a member opens his details (WorkerDetail).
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
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// Opened by Intent after the login: nothing in the program starts TeamManagementActivity.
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
		GridView members = (GridView) activity.findViewById(R.id.gv_members);
		assertEquals(4, members.getAdapter().getCount());

		// a member opens his details, which the server holds for him (WorkerDetail)
		HSession.waitFor(() -> members.getChildCount() == 4); // the members laid out
		HSession.tap(members.getChildAt(0).findViewById(R.id.iv_head));
		Intent next = shadowOf(activity).getNextStartedActivity();
		MemberDetailActivity detail = Robolectric.buildActivity(MemberDetailActivity.class, next).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.tv_name);
		deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("赵水电", name.getText().toString());
		assertEquals("编号：W01", ((TextView) detail.findViewById(R.id.tv_num)).getText().toString());
	}
}
