package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * Recommending a case to a prospect (TuiJianHouseActivity, opened by CustomerRecommendActivity's
 * send button with a prospect PushCaseNew gives the user): the user's cases (CaseSearch) are listed,
 * the chosen one goes to the prospect's IM name as a chat message with the case link, the
 * recommendation is posted (SendToQiankeWap) and the screen closes with result 100; back on the
 * list the prospect is no longer offered, and 推荐历史 lists the recommendation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TuiJianHouseActivityTest {
	private ServiceController<TelviVel_ChatService> chat;

	@After
	public void stop() {
		if (chat != null) {
			chat.destroy();
		}
	}

	private static JsonArray store(String name) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
		}
	}

	@Test
	public void sendsTheChosenCaseToTheProspect() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login("h_manager", "h_pass135");
		// The chat link the message goes out on, as the program keeps it after a login.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		com.solvivo.home.utils.AppSettings.cityName = app.getUserInfo().cityname;
		chat = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		HSession.waitFor(() -> TelviVel_ChatService.isConnect);
		assertTrue("the chat link did not connect", TelviVel_ChatService.isConnect);

		// nothing in H opens its prospect list: it is opened as its own screen
		Intent prospects = new Intent(app, CustomerRecommendActivity.class);
		CustomerRecommendActivity offered = Robolectric.buildActivity(CustomerRecommendActivity.class, prospects).setup().get();
		View prospect = prospect(offered);
		assertEquals("潜客7731", ((TextView) prospect.findViewById(R.id.customer_recommend_item_title)).getText().toString());
		prospect.findViewById(R.id.customer_recommend_item_button).performClick();
		final TuiJianHouseActivity activity = Robolectric.buildActivity(TuiJianHouseActivity.class,
				shadowOf(offered).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_hourse);
		HSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, new FrameLayout(activity));
		assertEquals("万科城市花园美式", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		row.performClick();
		activity.findViewById(R.id.btn_confirm_recommend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no message dialog", dialog);
		JcSession.findButton(dialog.getWindow().getDecorView(), "确定").performClick();

		HSession.waitFor(activity::isFinishing);
		assertTrue("the recommendation did not finish", activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals("已将案例推荐给客户，请耐心等待客户接受", ShadowToast.getTextOfLatestToast());

		JsonObject message = null;
		for (JsonElement e : store("chat")) {
			if ("dl:qk7731".equals(e.getAsJsonObject().get("sendto").getAsString())) {
				message = e.getAsJsonObject();
			}
		}
		assertNotNull("no chat message to the prospect", message);
		assertEquals("h:h_manager", message.get("form").getAsString());
		// The chat frame carries the text URL-encoded.
		String text = URLDecoder.decode(message.get("message").getAsString(), "UTF-8");
		assertTrue(text, text.contains("美式") && text.contains("/bj/case/4671.htm"));

		offered = Robolectric.buildActivity(CustomerRecommendActivity.class, prospects).setup().get();
		assertFalse(prospect(offered).findViewById(R.id.customer_recommend_item_button).isEnabled());
		offered.findViewById(R.id.ll_header_right).performClick();
		CustomerRecommendHistoryActivity history = Robolectric.buildActivity(CustomerRecommendHistoryActivity.class,
				shadowOf(offered).getNextStartedActivity()).setup().get();
		final ListView recommends = (ListView) history.findViewById(R.id.customer_recommend_history_lv);
		HSession.waitFor(() -> recommends.getAdapter() != null && recommends.getAdapter().getCount() > 0);
		String recommended = ((TextView) recommends.getAdapter().getView(0, null, new FrameLayout(history))
				.findViewById(R.id.customer_recommend_history_item_re)).getText().toString();
		assertTrue(recommended, recommended.contains("万科城市花园美式") && recommended.contains("三室两厅"));
	}

	/** The first prospect of the list, once PushCaseNew has answered. */
	private static View prospect(CustomerRecommendActivity offered) throws Exception {
		final ListView list = (ListView) offered.findViewById(R.id.lv_customer_recommend);
		HSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter().getView(0, null, new FrameLayout(offered));
	}
}
