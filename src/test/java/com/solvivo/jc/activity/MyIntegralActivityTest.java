package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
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
 * J's 我的积分 (我的's row): the user's totals (MypercentSum) head the
 * list of point changes (GetPercentList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyIntegralActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** The account's 我的积分, tapped in 我的. */
	static MyIntegralActivity open(String user, String password) {
		MainActivity main = JcSession.mine(user, password);
		main.findViewById(R.id.ll_myintegral).performClick();
		return HcLogin.open(MyIntegralActivity.class, HcLogin.next(main));
	}

	@Test
	public void showsTheTotalsAndThePointsList() {
		MyIntegralActivity activity = open("j_demo", "jpass123");
		final ListView list = (ListView) activity.findViewById(R.id.xlv_integral_detail);
		JcSession.waitFor(() -> JcSession.count(list) >= 3);
		assertEquals("320", ((TextView) activity.findViewById(R.id.tv_my_total_integral)).getText().toString());
		assertEquals(3, JcSession.count(list));
		View row = JcSession.rows(list).getView(1, null, list);
		assertEquals("超时", ((TextView) row.findViewById(R.id.tv_left)).getText().toString());
		assertEquals("-5", ((TextView) row.findViewById(R.id.tv_right)).getText().toString());
	}

	/** j_company (860 points, more than any other account): ranked above all, and his 积分明细 adds up to his total. */
	@Test
	public void theRankingAndTheDetailAgreeWithThePoints() {
		MyIntegralActivity activity = open("j_company", "jpass789");
		final ListView list = (ListView) activity.findViewById(R.id.xlv_integral_detail);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals("860", ((TextView) activity.findViewById(R.id.tv_my_total_integral)).getText().toString());
		assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_rank_hign_percent)).getText().toString());
		int sum = 0;
		for (int i = 0; i < JcSession.count(list); i++) {
			sum += Integer.parseInt(((TextView) JcSession.rows(list).getView(i, null, list).findViewById(R.id.tv_right)).getText().toString().replace("+", ""));
		}
		assertEquals(860, sum);
	}
}
