package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 积分规则 (我的 → 我的积分 → 积分规则): the rules the server answers
 * (PercentRole) are listed per role, each with its actions and points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JIfenActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheRulesPerRole() {
		MyIntegralActivity points = MyIntegralActivityTest.open("j_demo", "jpass123");
		// the page has loaded (its spinner covers it until the totals come)
		JcSession.waitFor(() -> ((TextView) points.findViewById(R.id.tv_my_total_integral)).length() > 0);
		HSession.tap(points.findViewById(R.id.my_integral_rules));
		JIfenActivity activity = HcLogin.open(JIfenActivity.class, HcLogin.next(points));
		final ListView roles = (ListView) activity.findViewById(R.id.lv_base);
		JcSession.waitFor(() -> roles.getAdapter() != null);
		assertEquals(1, roles.getAdapter().getCount());
		View role = roles.getAdapter().getView(0, null, roles);
		assertEquals("管家角色", ((TextView) role.findViewById(R.id.tv_title)).getText().toString());
		ListView actions = (ListView) role.findViewById(R.id.lvis_title);
		View first = actions.getAdapter().getView(0, null, actions);
		assertEquals("抢单", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("+5", ((TextView) first.findViewById(R.id.tv_number)).getText().toString());
	}
}
