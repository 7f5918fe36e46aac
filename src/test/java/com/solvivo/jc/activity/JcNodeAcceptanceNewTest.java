package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's site acceptance (工地验收, opened from the customer details' option with version v4.8, the
 * option and the order id): the order's stages are listed (NewConstructAuditStages); a stage and a
 * description of the option's minimum length are needed before the acceptance is posted
 * (NewConstructAuditLogAdd).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcNodeAcceptanceNewTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void postsTheAcceptanceOfTheChosenStage() throws Exception {
		JcSession.login("j_company", "jpass789");
		OrderInfo.Options option = new OrderInfo().new Options();
		option.MinTextLength = "5";
		option.MinImageCount = "0";
		Intent intent = new Intent();
		intent.setClass(AgentApp.getInstance(), NodeAcceptanceNewActivity.class);
		intent.putExtra("version", "v4.8");
		intent.putExtra("nodeaccept", option);
		intent.putExtra("orderId", "7093");
		final NodeAcceptanceNewActivity activity = Robolectric.buildActivity(NodeAcceptanceNewActivity.class, intent)
				.setup().get();
		final GridView stages = (GridView) activity.findViewById(R.id.nodeacceptance_gv);
		JcSession.waitFor(() -> stages.getAdapter().getCount() == 2);
		assertEquals(2, stages.getAdapter().getCount());

		activity.findViewById(R.id.nodeacceptance_sure).performClick();
		assertEquals("请选择跟进状态", ShadowToast.getTextOfLatestToast());

		stages.performItemClick(stages.getAdapter().getView(0, null, stages), 0, 0);
		EditText content = (EditText) activity.findViewById(R.id.nodeacceptance_edit);
		content.setText("合格");
		activity.findViewById(R.id.nodeacceptance_sure).performClick();
		assertEquals("内容不得少于5个字", ShadowToast.getTextOfLatestToast());
		assertFalse(logs().contains("7093"));

		content.setText("水电走线合格无渗漏");
		Thread.sleep(600); // the button's double-tap guard
		activity.findViewById(R.id.nodeacceptance_sure).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("验收成功", ShadowToast.getTextOfLatestToast());
		String logs = logs();
		assertTrue(logs, logs.contains("7093") && logs.contains("水电走线合格无渗漏"));
	}

	private static String logs() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/jAuditLogs").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
