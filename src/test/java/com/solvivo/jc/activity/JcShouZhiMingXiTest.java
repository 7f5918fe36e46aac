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
 * 收支明细 (MyMoneyActivity's 收支明细 opens ShouZhiMingXiActivity): the recharges the server
 * answers (GetIncomeList_V1) are listed with "+" and the amount cut to two decimals, and the 消费记录 tab loads the spendings
 * (GetOutcomeList_V1) with "-".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcShouZhiMingXiTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String cell(ListView list, int row, int id) {
		View v = JcSession.rows(list).getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRechargesThenSpendings() {
		MyMoneyActivity wallet = JcAuthenticationTest.wallet("j_demo", "jpass123");
		HSession.tap(wallet.findViewById(R.id.ll_szmx));
		ShouZhiMingXiActivity activity = HcLogin.open(ShouZhiMingXiActivity.class, HcLogin.next(wallet));
		final ListView list = (ListView) activity.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
		assertEquals("账户充值", cell(list, 0, R.id.list_tv_title));
		assertEquals("+", cell(list, 0, R.id.list_tv_moneyquantity_flag));
		assertEquals("500.00", cell(list, 0, R.id.list_tv_moneyquantity));

		activity.findViewById(R.id.btn_consumerecord).performClick();
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		assertEquals(2, JcSession.count(list));
		assertEquals("工地刷新", cell(list, 0, R.id.list_tv_title));
		assertEquals("-", cell(list, 0, R.id.list_tv_moneyquantity_flag));
	}
}
