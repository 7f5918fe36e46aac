package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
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

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 跟进详情 (the customer details open it with orderid): the order's follow records
 * (FollowDetail) are listed, and a tap on 赞 posts the like (PutGood) and counts it on the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FollowDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheFollowRecordsAndLikesOne() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), FollowDetailsActivity.class);
		intent.putExtra("orderid", "6201");
		FollowDetailsActivity activity = Robolectric.buildActivity(FollowDetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, list);
		assertEquals("王管家", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已量房", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_name, "王管家").findViewById(R.id.ll_zan));
		JcSession.waitFor(() -> "1".equals(((TextView) JcSession.rows(list).getView(0, null, list)
				.findViewById(R.id.tv_zancount)).getText().toString()));
		assertEquals("1", ((TextView) JcSession.rows(list).getView(0, null, list).findViewById(R.id.tv_zancount)).getText().toString());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/PutGood").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"FollowID\":\"5101\"") && sent.contains("\"GoodType\":\"1\""));
	}

	/**
	 * The first request finds no server: the page shows its 点击重新加载 rather than staying on the
	 * loading state.
	 */
	@Test
	public void aFailedFirstLoadShowsTheRetry() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), FollowDetailsActivity.class);
		intent.putExtra("orderid", "6201");
		final FollowDetailsActivity activity;
		StandInServer.stopHttp();
		try {
			activity = Robolectric.buildActivity(FollowDetailsActivity.class, intent).setup().get();
			JcSession.waitFor(() -> activity.findViewById(R.id.ll_clickreload).isShown());
		} finally {
			StandInServer.restartHttp();
		}
		assertFalse(activity.findViewById(R.id.rl_load).findViewById(R.id.pb).isShown());
	}
}
