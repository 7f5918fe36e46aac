package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.service.TelviVel_ChatService;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.RecommendCustomer;
import com.solvivo.jc.manager.RecommendCustomerManager;
import com.solvivo.jc.recommend.ui.CustomerRecommendActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * Recommending a case to a prospect (潜客推荐, the home icon of the right pc_recommendation, lists the
 * prospects PushCaseNew gives the user; a prospect's send button opens TuiJianHouseActivity): the
 * user's cases (CaseSearch) are listed, the chosen one goes to the prospect's IM name as a chat
 * message with the case link, the recommendation is posted (SendToQiankeWap), the screen closes with
 * result 100, the recommendation history (CustomerRecommendHistoryActivity) lists it, and the
 * prospect is no longer offered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TuiJianHouseActivityTest {
	private static String base;
	private ServiceController<TelviVel_ChatService> chat;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@After
	public void settle() {
		if (chat != null) {
			chat.destroy();
		}
		JcSession.settle();
	}

	@Test
	public void sendsTheChosenCaseAndListsItInTheHistory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789"))
				.setup().get();
		chat = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());

		Intent icon = JcSession.tapIcon(main, 104);
		CustomerRecommendActivity prospects = Robolectric.buildActivity(CustomerRecommendActivity.class, icon).setup().get();
		final ListView offered = (ListView) prospects.findViewById(R.id.lv_customer_recommend);
		JcSession.waitFor(() -> JcSession.count(offered) > 0);
		View prospect = JcSession.rows(offered).getView(0, null, new FrameLayout(prospects));
		assertEquals("潜客7721", ((TextView) prospect.findViewById(R.id.customer_recommend_item_title)).getText().toString());
		HSession.tap(JcSession.row(offered, R.id.customer_recommend_item_title, "潜客7721").findViewById(R.id.customer_recommend_item_button));
		final TuiJianHouseActivity activity = Robolectric.buildActivity(TuiJianHouseActivity.class,
				shadowOf(prospects).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_hourse);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		View row = JcSession.rows(list).getView(0, null, new FrameLayout(activity));
		assertEquals("北辰绿色家园欧式", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		row.performClick();
		activity.findViewById(R.id.btn_confirm_recommend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		JcSession.findButton(dialog.getWindow().getDecorView(), "确定").performClick();
		JcSession.waitFor(activity::isFinishing);
		assertEquals(100, shadowOf(activity).getResultCode());
		String sent = URLDecoder.decode(get("/standin/store/chat"), "UTF-8");
		assertTrue(sent, sent.contains("\"sendto\":\"dl:qk7721\"") && sent.contains("/case/4661.htm"));

		// back on the list: the prospect is no longer offered; 推荐历史 lists the recommendation
		prospects = Robolectric.buildActivity(CustomerRecommendActivity.class, icon).setup().get();
		final ListView again = (ListView) prospects.findViewById(R.id.lv_customer_recommend);
		JcSession.waitFor(() -> JcSession.count(again) > 0);
		prospect = JcSession.rows(again).getView(0, null, new FrameLayout(prospects));
		assertFalse(prospect.findViewById(R.id.customer_recommend_item_button).isEnabled());
		prospects.findViewById(R.id.ll_header_right).performClick();
		CustomerRecommendHistoryActivity history = Robolectric.buildActivity(CustomerRecommendHistoryActivity.class,
				shadowOf(prospects).getNextStartedActivity()).setup().get();
		final ListView recommends = (ListView) history.findViewById(R.id.customer_recommend_history_lv);
		JcSession.waitFor(() -> JcSession.count(recommends) > 0);
		assertEquals(1, JcSession.count(recommends));
		View recommend = JcSession.rows(recommends).getView(0, null, new FrameLayout(history));
		String text = ((TextView) recommend.findViewById(R.id.customer_recommend_history_item_re)).getText().toString();
		assertTrue(text, text.contains("北辰绿色家园欧式") && text.contains("四室两厅"));
	}

	@Test
	public void aRecommendedCaseWithNoPurposeShowsNoNullInTheHistory() throws Exception {
		JcSession.login("j_company", "jpass789");
		// the record TuiJianHouseActivity keeps for a recommended case: it sets no purpose
		RecommendCustomer recommended = new RecommendCustomer();
		recommended.username = "qk7722";
		recommended.projname = "测试花园现代简约";
		recommended.room = "三室一厅";
		recommended.bulidingarea = "98";
		recommended.recommenttime = "12-14 09:30";
		new RecommendCustomerManager(AgentApp.getInstance()).insertRecommend(recommended);
		CustomerRecommendHistoryActivity history = Robolectric.buildActivity(CustomerRecommendHistoryActivity.class,
				new Intent(AgentApp.getInstance(), CustomerRecommendHistoryActivity.class)).setup().get();
		final ListView recommends = (ListView) history.findViewById(R.id.customer_recommend_history_lv);
		JcSession.waitFor(() -> JcSession.count(recommends) > 0);
		View recommend = JcSession.rows(recommends).getView(0, null, new FrameLayout(history));
		assertEquals("推荐房源： 测试花园现代简约 三室一厅居 98m² ",
				((TextView) recommend.findViewById(R.id.customer_recommend_history_item_re)).getText().toString());
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL(base + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
