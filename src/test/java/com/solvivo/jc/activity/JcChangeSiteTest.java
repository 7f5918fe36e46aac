package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * J's site editing, opened from the site list (SiteAppointmentActivity) with the site id: the
 * screen shows the site the server keeps (GongDiInfo), and saving sends the changed budget with
 * the site's picture (EditCaseBuild), after which the screen closes. 删除 of the foreman's own site
 * (DelCaseBuild) closes the screen, and the list and the site's screen (GongDiInfo) drop it.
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

	/** j_rank (工长): 工地管理 (icon 109) → the shared site 测试花园's 修改: the site's picture (GongDiInfo's piclist) is drawn. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture's own pixels
	public void showsTheSitesPicture() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		ActivityController<SiteAppointmentActivity> sites = Robolectric.buildActivity(SiteAppointmentActivity.class, JcSession.tapIcon(main, 109)).setup();
		ListView list = (ListView) sites.get().findViewById(R.id.xlv_appointment);
		HSession.tap(JcSession.row(list, R.id.tv_siteAdress_name, "测试花园").findViewById(R.id.rl_site_change));
		ChangeSiteActivity activity = Robolectric.buildActivity(ChangeSiteActivity.class, shadowOf(sites.get()).getNextStartedActivity()).setup().get();
		GridView photos = (GridView) activity.findViewById(R.id.gv_sitephoto);
		JcSession.waitFor(() -> photos.getChildCount() > 0 && JcZxbSignTest.showsPicture((ImageView) photos.getChildAt(0).findViewById(R.id.iv_sitephoto)));
	}

	@Test
	public void theForemansOwnSiteIsDeleted() {
		// j_rank (工长): 工地管理 (icon 109) → his site 西山小区's 修改 → 删除 → 确定
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		ActivityController<SiteAppointmentActivity> sites = Robolectric.buildActivity(SiteAppointmentActivity.class, JcSession.tapIcon(main, 109)).setup();
		ListView list = (ListView) sites.get().findViewById(R.id.xlv_appointment);
		HSession.tap(JcSession.row(list, R.id.tv_siteAdress_name, "西山小区").findViewById(R.id.rl_site_change));
		Intent change = shadowOf(sites.get()).getNextStartedActivity();
		ChangeSiteActivity activity = Robolectric.buildActivity(ChangeSiteActivity.class, change).setup().get();
		TextView estate = (TextView) activity.findViewById(R.id.tv_site_buildName);
		JcSession.waitFor(() -> "西山小区".equals(estate.getText().toString()));
		HSession.tap(activity.findViewById(R.id.tv_change_site_delete));
		HSession.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		JcSession.waitFor(activity::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// back on the list, which reloads: the shared site stays, his is gone
		sites.pause().resume();
		JcSession.waitFor(() -> JcSession.texts(list).contains("测试花园") && !JcSession.texts(list).contains("西山小区"));
		// and its 修改 screen, opened again as the list opened it, no longer shows it (GongDiInfo)
		ChangeSiteActivity again = Robolectric.buildActivity(ChangeSiteActivity.class, change).setup().get();
		JcSession.waitFor(() -> !again.findViewById(R.id.pageloadingContainer).isShown());
		assertEquals("", ((TextView) again.findViewById(R.id.tv_site_buildName)).getText().toString());
	}
}
