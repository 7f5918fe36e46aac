package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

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
 * J's site acceptance (工地验收: the order hub's 节点验收, opened with version v4.8, the option and the
 * order id): the order's stages are listed (NewConstructAuditStages); a stage and a description of
 * the option's minimum length (5) are needed before the acceptance is posted (NewConstructAuditLogAdd);
 * opened again, the accepted stage can no longer be chosen.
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

	/** 节点验收 of the hub, once the order's stages are listed. */
	private static NodeAcceptanceNewActivity open(EopCustomerDetailsNewActivity hub) {
		final NodeAcceptanceNewActivity activity = Robolectric.buildActivity(NodeAcceptanceNewActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "节点验收")).setup().get();
		final GridView stages = (GridView) activity.findViewById(R.id.nodeacceptance_gv);
		JcSession.waitFor(() -> stages.getAdapter().getCount() == 2);
		return activity;
	}

	@Test
	public void postsTheAcceptanceOfTheChosenStage() throws Exception {
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		final NodeAcceptanceNewActivity activity = open(hub);
		GridView stages = (GridView) activity.findViewById(R.id.nodeacceptance_gv);
		assertEquals(2, stages.getAdapter().getCount());

		submit(activity);
		assertEquals("请选择跟进状态", ShadowToast.getTextOfLatestToast());

		stages.performItemClick(stages.getAdapter().getView(0, null, stages), 0, 0);
		EditText content = (EditText) activity.findViewById(R.id.nodeacceptance_edit);
		content.setText("合格");
		submit(activity);
		assertEquals("内容不得少于5个字", ShadowToast.getTextOfLatestToast());

		content.setText("水电走线合格无渗漏");
		submit(activity);
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("验收成功", ShadowToast.getTextOfLatestToast());
		String logs = logs();
		assertTrue(logs, logs.contains("7001") && logs.contains("水电走线合格无渗漏"));

		// 水电验收 of this order is accepted now: tapping it chooses no stage
		NodeAcceptanceNewActivity again = open(hub);
		stages = (GridView) again.findViewById(R.id.nodeacceptance_gv);
		stages.performItemClick(stages.getAdapter().getView(0, null, stages), 0, 0);
		submit(again);
		assertEquals("请选择跟进状态", ShadowToast.getTextOfLatestToast());
	}

	/** A finger scrolls the form down to 提交 and taps it. */
	private static void submit(NodeAcceptanceNewActivity activity) {
		HSession.tap(activity.findViewById(R.id.nodeacceptance_sure));
	}

	private static String logs() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/jAuditLogs").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
