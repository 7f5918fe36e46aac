package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.ProjectList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 发起验收 of a project without a pending acceptance: the screen lists the nodes that may be put
 * up (GzConstructAuditList); with a node and a time chosen it posts the acceptance
 * (GzInviteConstructAudit, the node's id, inserttype 0) and returns the project marked pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class StartYanShouActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void putsANodeUpForAcceptance() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// As ProjectDetailNewActivity builds it; that is opened only by ProjectListActivity, which nothing opens: by Intent.
		ProjectList project = new ProjectList();
		project.orderid = "9161";
		project.haswaityanshou = "0";
		project.yanshoutime = "";
		Intent intent = new Intent(app, StartYanShouActivity.class);
		intent.putExtra("Project", project);
		final StartYanShouActivity activity = Robolectric.buildActivity(StartYanShouActivity.class, intent).setup().get();
		// The system's connectivity broadcast the screen listens for.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		final TextView node = (TextView) activity.findViewById(R.id.tv_yanshoucode);
		long deadline = System.currentTimeMillis() + 10000;
		while (!"请选择验收节点".equals(node.getText().toString()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("请选择验收节点", node.getText().toString());

		// What the node picker and the date picker write.
		node.setText("油漆验收");
		activity.setListener("2099-01-05 10:00");
		HSession.tap(activity.findViewById(R.id.btn_start));
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the acceptance was not sent: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), activity.isFinishing());
		assertEquals(111, shadowOf(activity).getResultCode());
		ProjectList back = (ProjectList) shadowOf(activity).getResultIntent().getSerializableExtra("Project");
		assertEquals("1", back.haswaityanshou);
		assertEquals("油漆验收", back.yanshouname);

		String kept;
		try (InputStream in = new URL(base + "/standin/store/gzyanshou").openStream()) {
			kept = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(kept, kept.replace(" ", "").contains("\"yanshoustateid\":\"4\""));
		assertTrue(kept, kept.replace(" ", "").contains("\"inserttype\":\"0\""));
		assertTrue(kept, kept.contains("2099-01-05 10:00"));
	}
}
