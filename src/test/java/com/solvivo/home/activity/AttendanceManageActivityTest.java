package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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
 * Attendance management, opened from ManagerActivity: the supervisors of the user's city that the
 * server answers (SignList, XML) are listed with their team and site count, and the total shows
 * above the list; a supervisor without a true name is shown by the account name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AttendanceManageActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheSupervisorsOfTheCity() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login: only ManagerActivity starts AttendanceManageActivity, and nothing the program reaches opens it.
		AttendanceManageActivity activity = Robolectric
				.buildActivity(AttendanceManageActivity.class, new Intent(app, AttendanceManageActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv);
		long deadline = System.currentTimeMillis() + 10000;
		while (((TextView) activity.findViewById(R.id.tv_counts)).getText().length() == 0
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("共2位员工", ((TextView) activity.findViewById(R.id.tv_counts)).getText().toString());
		ListAdapter adapter = list.getAdapter();
		// The XListView puts its header row before the records.
		View first = adapter.getView(1, null, list);
		assertEquals("王监理", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("工程一组", ((TextView) first.findViewById(R.id.tv_teamname)).getText().toString());
		View second = adapter.getView(2, null, list);
		assertEquals("jl_zhao", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
	}
}
