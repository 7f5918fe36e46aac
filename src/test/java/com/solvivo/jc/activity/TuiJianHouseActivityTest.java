package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.service.TelviVel_ChatService;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.Demands;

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
 * Recommending a case to a prospect (TuiJianHouseActivity, opened by CustomerRecommendActivity's
 * send button with the prospect and its position): the user's cases (CaseSearch) are listed, the
 * chosen one goes to the prospect as a chat message with the case link, the recommendation is
 * posted (SendToQiankeWap), the screen closes with result 100, and the recommendation history
 * (CustomerRecommendHistoryActivity) lists it.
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
		JcSession.login();
		chat = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());

		// The prospect as PushCaseNew lists it for j_demo.
		Demands prospect = new Demands();
		prospect.id = "7711";
		prospect.customid = "7711";
		prospect.userid = "潜客7711";
		prospect.username = "qk7711";
		prospect.issend = "0";
		Intent intent = new Intent(AgentApp.getInstance(), TuiJianHouseActivity.class);
		intent.putExtra("house", prospect);
		intent.putExtra("position", "1");
		final TuiJianHouseActivity activity = Robolectric.buildActivity(TuiJianHouseActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_hourse);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		View row = JcSession.rows(list).getView(0, null, new FrameLayout(activity));
		assertEquals("回龙观现代简约", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		row.performClick();
		activity.findViewById(R.id.btn_confirm_recommend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		findButton(dialog.getWindow().getDecorView(), "确定").performClick();
		JcSession.waitFor(activity::isFinishing);
		assertEquals(100, shadowOf(activity).getResultCode());
		String sent = URLDecoder.decode(get("/standin/store/chat"), "UTF-8");
		assertTrue(sent, sent.contains("\"sendto\":\"qk7711\"") && sent.contains("/case/4651.htm"));

		CustomerRecommendHistoryActivity history = Robolectric.buildActivity(CustomerRecommendHistoryActivity.class,
				new Intent(AgentApp.getInstance(), CustomerRecommendHistoryActivity.class)).setup().get();
		final ListView recommends = (ListView) history.findViewById(R.id.customer_recommend_history_lv);
		JcSession.waitFor(() -> JcSession.count(recommends) > 0);
		assertEquals(1, JcSession.count(recommends));
		View recommend = JcSession.rows(recommends).getView(0, null, new FrameLayout(history));
		String text = ((TextView) recommend.findViewById(R.id.customer_recommend_history_item_re)).getText().toString();
		assertTrue(text, text.contains("回龙观现代简约") && text.contains("两室一厅"));
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL(base + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
