package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.SearchNameInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 考勤搜索 (from the attendance list, with its city): a search lists the supervisors the server's
 * SignList answers, and each searched name goes into the local history, which keeps the last five,
 * newest first, a repeated name moving to the top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SearchAttendaceActivityTest {

	private SearchAttendaceActivity activity;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void open() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// Opened by Intent after the login: only AttendanceManageActivity starts SearchAttendaceActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(app, SearchAttendaceActivity.class);
		intent.putExtra("cityname", "北京");
		activity = Robolectric.buildActivity(SearchAttendaceActivity.class, intent).setup().get();
	}

	private void search(String name) throws Exception {
		((EditText) activity.findViewById(R.id.et_search)).setText(name);
		activity.findViewById(R.id.iv_search).performClick();
	}

	@Test
	public void listsTheSupervisorsTheServerAnswers() throws Exception {
		search("王");
		ListView result = (ListView) activity.findViewById(R.id.lv_search);
		long deadline = System.currentTimeMillis() + 10000;
		while ((result.getAdapter() == null || result.getAdapter().getCount() == 0)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, result.getAdapter().getCount());
	}

	@Test
	public void historyKeepsTheLastFiveNamesNewestFirst() throws Exception {
		for (String name : new String[] { "a1", "a2", "a3", "a4", "a5", "a6", "a3" }) {
			search(name);
		}
		List<String> names = new ArrayList<String>();
		for (SearchNameInfo info : activity.getNameList()) {
			names.add(info.name);
		}
		assertEquals("[a3, a6, a5, a4, a2]", names.toString());
	}
}
