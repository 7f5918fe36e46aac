package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The supervisor's projects: only the logged-in supervisor's orders from SupervisorOrders, each
 * with the owner and the estate; a row opens the project's details with its order id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ProjectListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheSupervisorsProjectsAndOpensOne() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Nothing in the program opens ProjectListActivity: it is opened by Intent.
		ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class,
				new Intent(app, ProjectListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Header row, the supervisor's two orders (not the other supervisor's), footer row.
		assertEquals(4, list.getAdapter().getCount());
		View row = JcSession.row(list, R.id.tv_name, "郑先生");
		assertEquals("郑先生", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("测试花园", ((TextView) row.findViewById(R.id.tv_site)).getText().toString());
		assertEquals("水电阶段", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());

		HSession.tap(row.findViewById(R.id.ll_ownermessage));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProjectDetailNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9101", next.getStringExtra("orderid"));
	}
}
