package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
 * 成员详情, opened from the team list with the member's code: the screen asks the server
 * (WorkerDetail) for the member and shows the name, sex, number and entry date; an entry year of
 * 1900 means no date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MemberDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private MemberDetailActivity open(String workerCode) throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// Opened by Intent after the login, as TeamManagementActivity builds it: nothing the program reaches opens that.
		Intent intent = new Intent(app, MemberDetailActivity.class);
		intent.putExtra("GroupCode", "G01");
		intent.putExtra("WorkerCode", workerCode);
		MemberDetailActivity activity = Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.tv_name);
		long deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static String text(MemberDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMemberTheServerAnswers() throws Exception {
		MemberDetailActivity activity = open("W1001");
		assertEquals("王建国", text(activity, R.id.tv_name));
		assertEquals("男", text(activity, R.id.tv_sex));
		assertEquals("编号：W1001", text(activity, R.id.tv_num));
		assertEquals("2020-03-05", text(activity, R.id.tv_worktime));
	}

	@Test
	public void anEntryYearOf1900ShowsNoDate() throws Exception {
		MemberDetailActivity activity = open("W1002");
		assertEquals("李秀英", text(activity, R.id.tv_name));
		assertEquals("女", text(activity, R.id.tv_sex));
		assertEquals("", text(activity, R.id.tv_worktime));
	}
}
