package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
 * 展示刷新 (home icon 112 opens ShowRankActivity): the foremen ranking (GetGongZhangList) is listed
 * with the member's refreshes left (GetGongZhangPayState); 我要刷排名 spends one (GongZhangRefresh)
 * and a foreman's row opens his page (ShowRank_GZ_Activity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcShowRankTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void rankingIsListedAndRefreshed() throws Exception {
		JcSession.login();
		final ShowRankActivity activity = Robolectric.buildActivity(ShowRankActivity.class,
				new Intent(AgentApp.getInstance(), ShowRankActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.elv_showrank);
		final TextView left = (TextView) activity.findViewById(R.id.tv_showrank_sy);
		JcSession.waitFor(() -> JcSession.count(list) > 0 && left.getText().length() > 0);
		assertEquals(2, JcSession.count(list));
		View first = JcSession.rows(list).getView(0, null, list);
		assertEquals("王工长", ((TextView) first.findViewById(R.id.showrank_item_name)).getText().toString());
		assertEquals("3", left.getText().toString());

		activity.findViewById(R.id.btn_showrank_spm).performClick();
		JcSession.waitFor(() -> "刷新成功!一分钟后有效!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("刷新成功!一分钟后有效!", ShadowToast.getTextOfLatestToast());
		String refreshes;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/GongZhangRefresh").openStream()) {
			refreshes = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(refreshes, refreshes.contains("20002"));

		list.performItemClick(first, 1, 1);
		Intent gz = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowRank_GZ_Activity.class.getName(), gz.getComponent().getClassName());
		assertEquals("30002", gz.getStringExtra("soufunid"));
	}
}
