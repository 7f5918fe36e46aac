package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

import standin.StandInServer;

/**
 * 楼盘选择 (ZXBApplySignActivity / AddConstructionSiteActivity open SearchEstateActivity for a
 * result): each typed keyword is searched in the user's city (NewSearch2all) and the tapped
 * estate's name and code go back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSearchEstateTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void typedKeywordListsEstatesAndReturnsTheTappedOne() throws Exception {
		JcSession.login();
		SearchEstateActivity activity = Robolectric.buildActivity(SearchEstateActivity.class,
				new Intent(AgentApp.getInstance(), SearchEstateActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.et_community)).setText("花园");
		final ListView list = (ListView) activity.findViewById(R.id.lv_match);
		JcSession.waitFor(() -> list.getVisibility() == View.VISIBLE && JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		View second = JcSession.rows(list).getView(1, null, list);
		assertEquals("朝阳 望京花园", ((TextView) second.findViewById(R.id.tv_match)).getText().toString());

		Thread.sleep(1100);
		list.performItemClick(second, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(SearchEstateActivity.RESULT_CODE, shadowOf(activity).getResultCode());
		assertEquals("望京花园", shadowOf(activity).getResultIntent().getStringExtra("estateName"));
		assertEquals("3302", shadowOf(activity).getResultIntent().getStringExtra("newcode"));
	}
}
