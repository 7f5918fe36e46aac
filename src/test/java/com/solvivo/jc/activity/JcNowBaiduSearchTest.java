package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import standin.StandInServer;

/**
 * 工地地图的搜索 (NowGDActivity's search opens it with the customers' city): the typed text lists the
 * city's matching estates (esfjiaju); choosing one shows its sites from SearchEstateOrderMap in the
 * bottom pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcNowBaiduSearchTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void aChosenEstateShowsItsSites() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), NowBaiduSerachActivity.class);
		intent.putExtra("CustomerCity", "北京");
		NowBaiduSerachActivity activity = Robolectric.buildActivity(NowBaiduSerachActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_serachview)).setText("回龙观");
		final ListView list = (ListView) activity.findViewById(R.id.lv_showSerach);
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		assertEquals(2, JcSession.count(list));
		View first = JcSession.rows(list).getView(0, null, list);
		assertEquals("回龙观小区", ((TextView) first.findViewById(R.id.tv_match)).getText().toString());

		list.performItemClick(first, 0, 0);
		final RelativeLayout bottom = (RelativeLayout) activity.findViewById(R.id.rl_bottom_show);
		JcSession.waitFor(() -> bottom.getVisibility() == View.VISIBLE && bottom.getChildCount() > 0);
		ViewPager pager = null;
		for (int i = 0; i < bottom.getChildCount(); i++) {
			if (bottom.getChildAt(i) instanceof ViewPager) {
				pager = (ViewPager) bottom.getChildAt(i);
			}
		}
		assertNotNull("the estate's sites are not shown: " + ShadowToast.getTextOfLatestToast(), pager);
		assertEquals(2, pager.getAdapter().getCount());
		TextView page = (TextView) pager.getAdapter().instantiateItem(new FrameLayout(activity), 0);
		assertTrue(page.getText().toString(), page.getText().toString().startsWith("回龙观小区\n回龙观小区3-201  水电阶段\n王师傅 李监理"));
	}
}
