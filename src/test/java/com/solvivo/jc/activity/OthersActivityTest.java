package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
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

import standin.StandInServer;

/**
 * J's 他人页 (a name under the EOP hub's 售后团队 opens it with solvivoName, solvivoId and OtherType):
 * the person's profile (OthersInfo) heads the list of flowers and eggs others gave (OthersCommentList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OthersActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsThePersonAndTheFlowersOthersGave() {
		// j_company's hub of 张先生 (order 7001): 售后团队 unfolds the order's service people (ORDERINFO)
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		RecyclerView follows = (RecyclerView) hub.findViewById(R.id.jrv_follow);
		JcSession.waitFor(() -> follows.getChildAt(0).findViewById(R.id.rl_team) != null);
		View head = follows.getChildAt(0);
		HSession.tap(head.findViewById(R.id.rl_team));
		ListView team = (ListView) head.findViewById(R.id.lv_team);
		JcSession.waitFor(() -> team.getChildCount() > 0);
		TextView wang = (TextView) team.getChildAt(0).findViewById(R.id.tv_name);
		assertEquals("王工长", wang.getText().toString());
		wang.performClick();
		OthersActivity activity = Robolectric.buildActivity(OthersActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_others);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals("王工长", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("25", ((TextView) activity.findViewById(R.id.tv_flower_count)).getText().toString());
		assertEquals(2, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, list);
		assertEquals("2026-12-01 10:20", ((TextView) row.findViewById(R.id.tv_flower_time)).getText().toString());
		ListView comments = (ListView) row.findViewById(R.id.lv_comment_contents);
		assertEquals("水电做得很规范", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.tv_comment_content)).getText().toString());
	}
}
