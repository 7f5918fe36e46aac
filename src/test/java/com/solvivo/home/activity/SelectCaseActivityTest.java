package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Case;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 选择案例: for a task open for bids, the screen lists the user's cases that the server's CaseSearch
 * answers, to pick one to send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectCaseActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheUsersCasesTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		Bid bid = new Bid();
		bid.taskid = "9001";
		bid.soufunname = "yezhu01";
		// Opened by Intent after the login: nothing in the program starts SelectCaseActivity.
		Intent intent = new Intent(app, SelectCaseActivity.class);
		intent.putExtra("bidWanted", bid);

		SelectCaseActivity activity = Robolectric.buildActivity(SelectCaseActivity.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.xlv_select_case);
		long deadline = System.currentTimeMillis() + 10000;
		while (rows(list.getAdapter()) == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, rows(list.getAdapter()));
		assertEquals("望京花园北欧风", first(list.getAdapter()).casename);
	}

	private static Case first(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Case) {
				return (Case) adapter.getItem(i);
			}
		}
		return null;
	}

	private static int rows(ListAdapter adapter) {
		int n = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Case) {
				n++;
			}
		}
		return n;
	}
}
