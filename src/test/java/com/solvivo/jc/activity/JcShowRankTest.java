package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 展示刷新 (home icon 112, the right refreshing_display of a 工长, opens ShowRankActivity): the foremen
 * ranking (GetGongZhangList) is listed with the member's refreshes left (GetGongZhangPayState); 我要刷排名
 * spends one (GongZhangRefresh), which the screen opened again shows; with none left it refuses; a
 * foreman's row opens his page (ShowRank_GZ_Activity).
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

	/** The home icon 展示刷新 opens the ranking; returned once the list and the refreshes left show. */
	private static ShowRankActivity open(MainActivity main) {
		final ShowRankActivity activity = Robolectric.buildActivity(ShowRankActivity.class,
				JcSession.tapIcon(main, 112)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.elv_showrank);
		final TextView left = (TextView) activity.findViewById(R.id.tv_showrank_sy);
		JcSession.waitFor(() -> JcSession.count(list) > 0 && left.getText().length() > 0);
		return activity;
	}

	private static String left(ShowRankActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_showrank_sy)).getText().toString();
	}

	@Test
	public void rankingIsListedAndRefreshed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112"))
				.setup().get();
		ShowRankActivity activity = open(main);
		ListView list = (ListView) activity.findViewById(R.id.elv_showrank);
		assertEquals(2, JcSession.count(list));
		View first = JcSession.rows(list).getView(0, null, list);
		assertEquals("王工长", ((TextView) first.findViewById(R.id.showrank_item_name)).getText().toString());
		list.performItemClick(first, 1, 1);
		Intent gz = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowRank_GZ_Activity.class.getName(), gz.getComponent().getClassName());
		assertEquals("30002", gz.getStringExtra("soufunid"));

		// each refresh is one fewer left when the ranking is opened again
		for (int n = 3; n > 0; n--) {
			assertEquals(String.valueOf(n), left(activity));
			ShadowToast.reset();
			HSession.tap(activity.findViewById(R.id.btn_showrank_spm));
			JcSession.waitFor(() -> "刷新成功!一分钟后有效!".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("刷新成功!一分钟后有效!", ShadowToast.getTextOfLatestToast());
			activity = open(main);
		}
		assertEquals("0", left(activity));
		activity.findViewById(R.id.btn_showrank_spm).performClick();
		assertEquals("您今日剩余刷新次数已经为零", ShadowToast.getTextOfLatestToast());
	}
}
