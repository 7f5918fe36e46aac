package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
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
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 装修保签约审核 (home icon 142 opens SignContractActivity): the pending contracts the server
 * answers (ZhuangXiubaoSubmitList), a row's detail (SignAndAbolishDetailsActivity, DetailForCheck),
 * and the approval (ZhuangXiuBaoCheck) that moves the contract to the reviewed tab.
 * The approval changes the server's record, so it runs after the detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JcSignContractTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void a_rowOpensTheContractDetailWithTheServersAmounts() {
		JcSession.login();
		SignContractActivity list = Robolectric.buildActivity(SignContractActivity.class,
				new Intent(AgentApp.getInstance(), SignContractActivity.class)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(lv) > 0);
		View row = JcSession.rows(lv).getView(0, null, lv);
		assertEquals("张先生", text(row, R.id.tv_signcontract_name));
		row.findViewById(R.id.rl_container).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(SignAndAbolishDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6101", detail.getStringExtra("zhuangxiubaoid"));
		assertEquals(1, detail.getIntExtra("pagefrom", -1));

		final SignAndAbolishDetailsActivity details = Robolectric
				.buildActivity(SignAndAbolishDetailsActivity.class, detail).setup().get();
		JcSession.waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_keepamount).length() > 0);
		assertEquals("张先生", text(details.getWindow().getDecorView(), R.id.tv_customername));
		assertEquals("¥ 1234.50", text(details.getWindow().getDecorView(), R.id.tv_keepamount));
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_bottom).getVisibility());
	}

	@Test
	public void b_approvalMovesTheContractToTheReviewedTab() {
		JcSession.login();
		SignContractActivity list = Robolectric.buildActivity(SignContractActivity.class,
				new Intent(AgentApp.getInstance(), SignContractActivity.class)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(lv) > 0);
		assertEquals(1, JcSession.count(lv));
		View row = JcSession.rows(lv).getView(0, null, lv);
		row.findViewById(R.id.btn_auditpassed).performClick();
		final View tip = list.findViewById(R.id.rl_tip);
		JcSession.waitFor(() -> ShadowToast.getLatestToast() != null && tip.getVisibility() == View.VISIBLE);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("暂无数据", text(list.getWindow().getDecorView(), R.id.tv_tip));

		list.findViewById(R.id.tv_audited).performClick();
		JcSession.waitFor(() -> JcSession.count(lv) == 2);
		assertEquals(2, JcSession.count(lv));
		View moved = JcSession.rows(lv).getView(0, null, lv);
		assertEquals("张先生", text(moved, R.id.tv_signcontract_name));
		assertEquals("已审核", text(moved, R.id.btn_audited));
	}
}
