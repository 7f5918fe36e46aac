package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.activity.ContractSignActivity;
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
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * 装修保签约审核 (home icon 142 opens SignContractActivity): the pending contracts the server
 * answers (ZhuangXiubaoSubmitList), a row's detail (SignAndAbolishDetailsActivity, DetailForCheck),
 * the approval (ZhuangXiuBaoCheck) that moves the contract to the reviewed tab, and a reviewed
 * contract's 查看装修保, which opens its text (GetContractData) to read in H's ContractSignActivity.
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

	@Test
	public void c_aReviewedContractOpensItsTextToRead() {
		JcSession.login();
		SignContractActivity list = Robolectric.buildActivity(SignContractActivity.class,
				new Intent(AgentApp.getInstance(), SignContractActivity.class)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.xlv);
		// the pending tab has answered (empty once b_ has approved its contract)
		JcSession.waitFor(() -> JcSession.count(lv) > 0 || "暂无数据".equals(text(list.getWindow().getDecorView(), R.id.tv_tip)));
		list.findViewById(R.id.tv_audited).performClick();
		JcSession.waitFor(() -> JcSession.texts(lv).contains("李女士"));
		View row = null;
		for (int i = 0; i < JcSession.count(lv); i++) {
			View r = JcSession.rows(lv).getView(i, null, lv);
			if ("李女士".equals(text(r, R.id.tv_signcontract_name))) {
				row = r;
			}
		}
		row.findViewById(R.id.rl_container).performClick();
		final SignAndAbolishDetailsActivity details = Robolectric
				.buildActivity(SignAndAbolishDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		JcSession.waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_keepamount).length() > 0);
		details.findViewById(R.id.btn_openzxb).performClick();
		ContractSignActivity contract = Robolectric.buildActivity(ContractSignActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		final ShadowWebView page = shadowOf((WebView) contract.findViewById(R.id.wv_content));
		JcSession.waitFor(() -> page.getLastLoadData() != null);
		assertEquals("<html><body><h1>装修保合同</h1><p>业主：李女士</p></body></html>", page.getLastLoadData().data);
		// reviewed: read only, with the warning
		assertEquals(View.VISIBLE, contract.findViewById(R.id.ll_warn).getVisibility());
		assertEquals("扫码方式不能提交和签约|", JcSession.texts(contract.findViewById(R.id.ll_warn)));
	}
}
