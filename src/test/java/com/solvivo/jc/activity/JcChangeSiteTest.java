package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * J's site editing, opened from the site list (SiteAppointmentActivity) with the site id: the
 * screen shows the site the server keeps (GongDiInfo), and saving sends the changed budget with
 * the site's picture (EditCaseBuild), after which the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChangeSiteTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static JsonObject site(String id) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/gongdi").openStream()) {
			JsonArray sites = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			for (int i = 0; i < sites.size(); i++) {
				JsonObject o = sites.get(i).getAsJsonObject();
				if (id.equals(o.get("casebuildid").getAsString())) {
					return o;
				}
			}
		}
		return null;
	}

	@Test
	public void showsTheSiteAndSavesTheNewBudget() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ChangeSiteActivity.class);
		intent.putExtra("ID", "5501");
		final ChangeSiteActivity activity = Robolectric.buildActivity(ChangeSiteActivity.class, intent).setup().get();
		final TextView estate = (TextView) activity.findViewById(R.id.tv_site_buildName);
		JcSession.waitFor(() -> estate.getText().length() > 0);
		assertEquals("样板小区", estate.getText().toString());
		assertEquals("三室两厅", ((TextView) activity.findViewById(R.id.tv_site_housettype)).getText().toString());
		EditText budget = (EditText) activity.findViewById(R.id.et_sitebudget);
		assertEquals("15", budget.getText().toString());
		assertEquals("2026-12-01", ((TextView) activity.findViewById(R.id.tv_site_startTime)).getText().toString());

		budget.setText("18");
		activity.findViewById(R.id.btn_savechange).performClick();
		JcSession.waitFor(activity::isFinishing);
		assertTrue("the saved site did not close the screen", activity.isFinishing());
		JsonObject saved = site("5501");
		assertEquals("18", saved.get("price").getAsString());
		assertTrue(saved.get("picurls").getAsString(), saved.get("picurls").getAsString().startsWith("9501|"));
	}
}
