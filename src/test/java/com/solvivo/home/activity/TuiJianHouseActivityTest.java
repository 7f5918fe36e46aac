package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.entity.Demands;
import com.solvivo.telvivel.service.TelviVel_ChatService;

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
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Recommending a case to a prospect (TuiJianHouseActivity, opened by CustomerRecommendActivity's
 * send button with the prospect): the steward's cases (CaseSearch) are listed, the chosen one goes
 * to the prospect as a chat message with the case link, the recommendation is posted
 * (SendToQiankeWap) and the screen closes with result 100.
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

	private static void waitUntil(BooleanSupplier done) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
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
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.soufunname = "h_test";
		info.username = "h_test";
		info.password = "h_pass123";
		info.realname = "测试管家";
		info.cityname = "北京";
		app.setUserInfo(info);
		// The chat link the message goes out on, as the program keeps it after a login.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		com.solvivo.home.utils.AppSettings.cityName = info.cityname;
		chat = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		waitUntil(() -> TelviVel_ChatService.isConnect);
		assertTrue("the chat link did not connect", TelviVel_ChatService.isConnect);

		// A prospect as PushCaseNew lists it (IM name with its prefix).
		Demands prospect = new Demands();
		prospect.id = "7703";
		prospect.customid = "7703";
		prospect.userid = "潜客7703";
		prospect.username = "dl:qk7703";
		prospect.issend = "0";
		Intent intent = new Intent(app, TuiJianHouseActivity.class);
		intent.putExtra("house", prospect);
		intent.putExtra("position", "1");
		final TuiJianHouseActivity activity = Robolectric.buildActivity(TuiJianHouseActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_hourse);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, new FrameLayout(activity));
		assertEquals("望京花园北欧风", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		row.performClick();
		activity.findViewById(R.id.btn_confirm_recommend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no message dialog", dialog);
		findButton(dialog.getWindow().getDecorView(), "确定").performClick();

		waitUntil(activity::isFinishing);
		assertTrue("the recommendation did not finish", activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals("已将案例推荐给客户，请耐心等待客户接受", ShadowToast.getTextOfLatestToast());

		JsonObject message = null;
		for (JsonElement e : store("chat")) {
			if ("dl:qk7703".equals(e.getAsJsonObject().get("sendto").getAsString())) {
				message = e.getAsJsonObject();
			}
		}
		assertNotNull("no chat message to the prospect", message);
		assertEquals("h:h_test", message.get("form").getAsString());
		// The chat frame carries the text URL-encoded.
		String text = URLDecoder.decode(message.get("message").getAsString(), "UTF-8");
		assertTrue(text, text.contains("北欧") && text.contains("/case/4601.htm"));

		JsonObject sent = store("SendToQiankeWap").get(0).getAsJsonObject();
		assertEquals("北欧", sent.get("style").getAsString());
		assertEquals("三室两厅", sent.get("model").getAsString());
		assertEquals("测试管家", sent.get("agentName").getAsString());
	}

	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = findButton(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
