package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 回访结果 (the customer detail's 回访 opens ReturnResultActivity with orderId): the results of the
 * local revisitstate table (filled from AllSelectItem at the program's start) are listed; 保存
 * without a choice is refused, with one it posts the chosen code and name (ReVisit) and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcReturnResultTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void chosenResultIsPosted() throws Exception {
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "revisitstate").getItems().isEmpty());
		// the hub's 回访
		HSession.tap(hub.findViewById(R.id.customer_details_bottom_revisit_tv));
		final ReturnResultActivity activity = HcLogin.open(ReturnResultActivity.class, HcLogin.next(hub));
		ListView list = (ListView) activity.findViewById(R.id.lv_return_result);
		assertEquals(3, list.getAdapter().getCount());

		activity.findViewById(R.id.tv_save).performClick();
		assertEquals("请选择回访结果", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		JcSession.waitFor(() -> list.getChildCount() > 1);
		HSession.tap(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.rl_check));
		activity.findViewById(R.id.tv_save).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String posted;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/ReVisit").openStream()) {
			posted = new String(in.readAllBytes(), "UTF-8");
		}
		posted = posted.replace(" ", "");
		assertTrue(posted, posted.contains("\"StateCode\":\"12\"") && posted.contains("已联系，无意向") && posted.contains("7001"));
	}
}
