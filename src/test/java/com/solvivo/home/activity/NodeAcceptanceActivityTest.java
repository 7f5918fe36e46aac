package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 工地验收 of an order (opened from the customer's details): of the server's acceptance stages
 * (ConstructAuditStages) only those the user's checkaccept permission names are offered; the
 * chosen stage is sent with the remark (ConstructAuditLogAdd), the screen closes and the server
 * then lists that stage as accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NodeAcceptanceActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}


	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void offersThePermittedStagesAndSendsTheAcceptance() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The login's main screen stores the user's rights.
		HSession.openMain();

		Intent intent = new Intent();
		intent.setClass(app, NodeAcceptanceActivity.class);
		intent.putExtra("orderId", "7401");
		final NodeAcceptanceActivity activity = Robolectric.buildActivity(NodeAcceptanceActivity.class, intent)
				.setup().get();
		final GridView stages = (GridView) activity.findViewById(R.id.nodeacceptance_gv);
		HSession.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stages.getAdapter().getCount() > 0;
			}
		});
		assertEquals(2, stages.getAdapter().getCount());
		assertEquals("水电验收", stages.getAdapter().getItem(0));

		stages.performItemClick(stages.getAdapter().getView(0, null, stages), 0, 0);
		((EditText) activity.findViewById(R.id.nodeacceptance_edit)).setText("水电管线走向规范");
		// The screen's own submit button (the stage items' generated layout has a view of that id too).
		ViewGroup form = (ViewGroup) stages.getParent();
		View sure = null;
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i).getId() == R.id.nodeacceptance_sure) {
				sure = form.getChildAt(i);
			}
		}
		// a finger scrolls the form down to 提交 and taps it
		HSession.tap(sure);
		HSession.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertTrue(activity.isFinishing());

		String kept;
		try (InputStream in = new URL(base + "/standin/store/constructauditstages").openStream()) {
			kept = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(kept, kept.contains("\"ConstructAuditID\":2,\"ConstructAuditName\":\"水电验收\",\"Status\":1"));
		assertTrue(kept, kept.contains("\"orderid\":\"7401\""));
		assertTrue(kept, kept.contains("水电管线走向规范"));
	}
}
