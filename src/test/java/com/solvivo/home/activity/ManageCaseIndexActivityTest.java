package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 管理案例 (IndexActivity's tv_Sshuxin, isFromIn "true"), opened once a locating screen (the city
 * picker, as FastRegisterActivity opens it) has its fix: the designer's cases (CaseSearch for the
 * soufunid) are listed, and the fix goes to the server with the business area
 * (UpdateDesignerPosition posx/posy); 刷新 marks a case refreshed on the server (Refresh), as the next
 * opening shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ManageCaseIndexActivityTest {

	private static JsonArray store(String name) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
		}
	}

	@Test
	public void listsTheDesignersCasesAndSendsTheFix() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.soufunname = "h_test";
		info.type = "1";
		app.setUserInfo(info);

		// no fix yet, as on a fresh start; the city picker (as FastRegisterActivity opens it) locates
		AppSettings.location = null;
		Intent picker = new Intent(app, ChangeCityActivity.class);
		picker.putExtra("city", "");
		picker.putExtra("isregister", true);
		Robolectric.buildActivity(ChangeCityActivity.class, picker).setup();
		HSession.waitFor(() -> AppSettings.location != null);

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class)).setup().get();
		HSession.tap(index.findViewById(R.id.tv_Sshuxin));
		Intent started = shadowOf(index).getNextStartedActivity();
		assertEquals(ManageCaseIndexActivity.class.getName(), started.getComponent().getClassName());

		final int before = store("UpdateDesignerPosition").size();
		ManageCaseIndexActivity activity = Robolectric.buildActivity(ManageCaseIndexActivity.class, started).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_case);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(activity));
		assertEquals("望京花园北欧风", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		HSession.waitFor(() -> {
			try {
				return store("UpdateDesignerPosition").size() > before;
			} catch (Exception e) {
				return false;
			}
		});
		JsonArray sent = store("UpdateDesignerPosition");
		assertTrue("no position sent", sent.size() > 0);
		// the setting solvivo.location's default fix (the centre of Beijing)
		JsonObject position = null;
		for (int i = 0; i < sent.size() && position == null; i++) { // newest first
			if ("10001".equals(sent.get(i).getAsJsonObject().get("solvivoId").getAsString())) {
				position = sent.get(i).getAsJsonObject();
			}
		}
		assertTrue("no position of the designer", position != null);
		assertEquals(sent.toString(), "39.9087", position.get("posx").getAsString());
		assertEquals("116.3975", position.get("posy").getAsString());
		assertEquals("望京", position.get("posShangquan").getAsString());

		// 刷新 on the first case: the server marks it refreshed, which the next opening shows
		assertEquals("0条", ((TextView) activity.findViewById(R.id.tv_announce)).getText().toString());
		row.findViewById(R.id.tv_refresh).performClick();
		HSession.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1条", ((TextView) activity.findViewById(R.id.tv_announce)).getText().toString());
		ManageCaseIndexActivity again = Robolectric.buildActivity(ManageCaseIndexActivity.class, started).setup().get();
		final ListView list2 = (ListView) again.findViewById(R.id.xlv_case);
		HSession.waitFor(() -> list2.getAdapter().getCount() - list2.getHeaderViewsCount() - list2.getFooterViewsCount() == 2);
		View refreshed = list2.getAdapter().getView(list2.getHeaderViewsCount(), null, new FrameLayout(again));
		assertEquals(View.GONE, refreshed.findViewById(R.id.is_not_refresh).getVisibility());
		View other = list2.getAdapter().getView(list2.getHeaderViewsCount() + 1, null, new FrameLayout(again));
		assertEquals(View.VISIBLE, other.findViewById(R.id.is_not_refresh).getVisibility());
		assertEquals("1条", ((TextView) again.findViewById(R.id.tv_announce_remain)).getText().toString());
	}
}
