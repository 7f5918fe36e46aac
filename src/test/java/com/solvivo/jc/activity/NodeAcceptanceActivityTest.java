package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.OrderInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 工地验收 (EopCustomerDetailsActivity opens it with orderId and the order's nodeaccept
 * options): of the server's stages (ConstructAuditStages) those the options name are offered; the
 * chosen one is sent with the remark (ConstructAuditLogAdd), the screen closes and the server keeps
 * the stage as accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NodeAcceptanceActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void offersTheOptionsStagesAndSendsTheAcceptance() throws Exception {
		JcSession.login();
		OrderInfo.Options options = new OrderInfo().new Options();
		options.ExStr = "{\"水电验收\":1,\"泥木验收\":1}";
		Intent intent = new Intent(AgentApp.getInstance(), NodeAcceptanceActivity.class);
		intent.putExtra("orderId", "7402");
		intent.putExtra("nodeaccept", options);
		final NodeAcceptanceActivity activity = Robolectric.buildActivity(NodeAcceptanceActivity.class, intent).setup().get();
		final GridView stages = (GridView) activity.findViewById(R.id.nodeacceptance_gv);
		JcSession.waitFor(() -> stages.getAdapter().getCount() > 0);
		assertEquals(2, stages.getAdapter().getCount());

		stages.performItemClick(stages.getAdapter().getView(1, null, stages), 1, 1);
		((EditText) activity.findViewById(R.id.nodeacceptance_edit)).setText("瓷砖铺贴平整");
		// The screen's own button (the stage items' layout has a view of that id too).
		ViewGroup form = (ViewGroup) stages.getParent();
		for (int i = 0; i < form.getChildCount(); i++) {
			View child = form.getChildAt(i);
			if (child.getId() == R.id.nodeacceptance_sure) {
				// a finger scrolls the form down to 提交 and taps it
				HSession.tap(child);
			}
		}
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/constructauditstages").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(kept, kept.contains("\"ConstructAuditID\":3,\"ConstructAuditName\":\"泥木验收\",\"Status\":1"));
		assertTrue(kept, kept.contains("\"orderid\":\"7402\"") && kept.contains("瓷砖铺贴平整"));
	}
}
