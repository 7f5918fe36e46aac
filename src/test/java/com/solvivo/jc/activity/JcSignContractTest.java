package com.solvivo.jc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.ContractSignActivity;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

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
 * 装修保签约审核 (home icon 142 of the right contractreview, which 经理 holds: j_company's, opening
 * SignContractActivity): the pending contracts the server answers (ZhuangXiubaoSubmitList), a
 * row's detail (SignAndAbolishDetailsActivity, DetailForCheck), the approval (ZhuangXiuBaoCheck)
 * that moves the contract to the reviewed tab, a signed one's 查看装修保, which downloads its file
 * (ZhuangXiuBaoContract) for a PDF viewer, and a reviewed contract's 查看装修保, which opens its
 * text (GetContractData) to read in H's ContractSignActivity. The approval changes the server's
 * record, so it runs after the detail.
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

	/** j_company (经理) logs in and taps his home icon 签约审核; the list once its pending tab has answered. */
	private static SignContractActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789")).setup().get();
		Intent icon = JcSession.tapIcon(main, 142);
		assertNotNull("no 签约审核 icon", icon);
		final SignContractActivity list = Robolectric.buildActivity(SignContractActivity.class, icon).setup().get();
		JcSession.waitFor(() -> JcSession.count((ListView) list.findViewById(R.id.xlv)) > 0
				|| "暂无数据".equals(text(list.getWindow().getDecorView(), R.id.tv_tip)));
		return list;
	}

	@Test
	public void a_rowOpensTheContractDetailWithTheServersAmounts() throws Exception {
		SignContractActivity list = open();
		HSession.tap(JcSession.row((ListView) list.findViewById(R.id.xlv), R.id.tv_signcontract_name, "张先生").findViewById(R.id.tv_signcontract_time));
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
		// signed (signstate 1): 查看装修保 downloads the contract (ZhuangXiuBaoContract's url) and hands it to a PDF viewer
		HSession.tap(details.findViewById(R.id.btn_openzxb));
		JcSession.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		try (InputStream served = new URL(StandInServer.start() + "/files/zxbcontract/zxb_contract.pdf").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
		}
	}

	@Test
	public void b_approvalMovesTheContractToTheReviewedTab() {
		final SignContractActivity list = open();
		final ListView lv = (ListView) list.findViewById(R.id.xlv);
		assertEquals(1, JcSession.count(lv));
		HSession.tap(JcSession.row(lv, R.id.tv_signcontract_name, "张先生").findViewById(R.id.btn_auditpassed));
		JcSession.waitFor(() -> "暂无数据".equals(text(list.getWindow().getDecorView(), R.id.tv_tip)));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

		HSession.tap(list.findViewById(R.id.tv_audited));
		JcSession.waitFor(() -> JcSession.count(lv) == 2);
		assertEquals("已审核", text(JcSession.row(lv, R.id.tv_signcontract_name, "张先生"), R.id.btn_audited));
	}

	@Test
	public void c_aReviewedContractOpensItsTextToRead() {
		SignContractActivity list = open();
		HSession.tap(list.findViewById(R.id.tv_audited));
		View row = JcSession.row((ListView) list.findViewById(R.id.xlv), R.id.tv_signcontract_name, "李女士");
		HSession.tap(row.findViewById(R.id.tv_signcontract_time_sec));
		final SignAndAbolishDetailsActivity details = Robolectric
				.buildActivity(SignAndAbolishDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		JcSession.waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_keepamount).length() > 0);
		// her order's city (上海), as 作废审核 names it (JcAbolishTest)
		assertEquals("上海", text(row, R.id.tv_signcontract_city));
		assertEquals("上海", text(details.getWindow().getDecorView(), R.id.tv_city));
		// reviewed: no 审核通过 or 驳回 to give again; approved: no 查看驳回原因
		assertFalse(details.findViewById(R.id.btn_passaudit).isShown());
		assertFalse(details.findViewById(R.id.btn_reject).isShown());
		assertFalse(details.findViewById(R.id.btn_showrejectreason).isShown());
		HSession.tap(details.findViewById(R.id.btn_openzxb));
		ContractSignActivity contract = Robolectric.buildActivity(ContractSignActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		final ShadowWebView page = shadowOf((WebView) contract.findViewById(R.id.wv_content));
		JcSession.waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
		assertEquals("<html><body><h1>装修保合同</h1><p>业主：李女士</p></body></html>", page.getLastLoadDataWithBaseURL().data);
		// reviewed: read only, with the warning
		assertTrue(contract.findViewById(R.id.ll_warn).isShown());
		assertEquals("扫码方式不能提交和签约|", JcSession.texts(contract.findViewById(R.id.ll_warn)));
	}

	/** A finger on a row's owner, 李女士, opens her order's hub (EopCustomerDetailsNewActivity). */
	@Test
	public void d_theOwnersNameOpensHerOrder() {
		SignContractActivity list = open();
		HSession.tap(list.findViewById(R.id.tv_audited));
		HSession.tap(JcSession.row((ListView) list.findViewById(R.id.xlv), R.id.tv_signcontract_name, "李女士").findViewById(R.id.tv_signcontract_name));
		Intent hub = shadowOf(list).getNextStartedActivity();
		assertEquals(EopCustomerDetailsNewActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals("7002", hub.getStringExtra("orderId"));
	}
}
