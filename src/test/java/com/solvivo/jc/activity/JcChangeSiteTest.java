package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.SiteAppointmentActivityTest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * J's site editing, opened from the site list (SiteAppointmentActivity) with the site id: the
 * screen shows the site the server keeps (GongDiInfo), and saving sends the changed budget with
 * the site's picture (EditCaseBuild), after which the screen closes. 删除 of the foreman's own site
 * (DelCaseBuild) closes the screen, and the list and the site's screen (GongDiInfo) drop it. A picture
 * added and saved shows when the site is opened again, as does a date picked, and the site's other stage keeps its own.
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
		assertEquals("测试花园", estate.getText().toString());
		assertEquals("三室两厅", ((TextView) activity.findViewById(R.id.tv_site_housettype)).getText().toString());
		EditText budget = (EditText) activity.findViewById(R.id.et_sitebudget);
		assertEquals("15", budget.getText().toString());
		assertEquals("2026-12-01", ((TextView) activity.findViewById(R.id.tv_site_startTime)).getText().toString());

		budget.setText("18");
		HSession.tap(activity.findViewById(R.id.btn_savechange));
		JcSession.waitFor(activity::isFinishing);
		assertTrue("the saved site did not close the screen", activity.isFinishing());
		JsonObject saved = site("5501");
		assertEquals("18", saved.get("price").getAsString());
		assertTrue(saved.get("picurls1").getAsString(), saved.get("picurls1").getAsString().startsWith("9501|"));
	}

	/** j_rank (工长): 工地管理 (icon 109) → the shared site 测试花园's 修改: the list row's estate and the site's picture (GongDiInfo's piclist) are shown. */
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
		assertEquals("测试花园", ((TextView) activity.findViewById(R.id.tv_site_buildName)).getText().toString());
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

	/** The pictures the grid shows (a cell with its delete mark), as laid out. */
	private static int pictures(GridView grid) {
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			n += grid.getChildAt(i).findViewById(R.id.iv_sitephoto_delete).isShown() ? 1 : 0;
		}
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the shot drawn from its file (ImageDecoder): none in the legacy graphics
	public void anAddedPictureShowsWhenTheSiteIsOpenedAgain() throws Exception {
		// j_rank (工长): 工地管理 (icon 109) → his site 东湖小区's 修改, its one picture
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		SiteAppointmentActivity sites = Robolectric.buildActivity(SiteAppointmentActivity.class, JcSession.tapIcon(main, 109)).setup().get();
		ListView list = (ListView) sites.findViewById(R.id.xlv_appointment);
		HSession.tap(JcSession.row(list, R.id.tv_siteAdress_name, "东湖小区").findViewById(R.id.rl_site_change));
		Intent change = shadowOf(sites).getNextStartedActivity();
		ChangeSiteActivity activity = Robolectric.buildActivity(ChangeSiteActivity.class, change).setup().get();
		GridView photos = (GridView) activity.findViewById(R.id.gv_sitephoto);
		JcSession.waitFor(() -> pictures(photos) == 1);

		// the add cell after it → 拍照 → the shot → 保存 (the platform's media scan of the camera's output file,
		// which Robolectric lacks, as H's SiteAppointmentActivityTest answers it)
		Robolectric.setupContentProvider(SiteAppointmentActivityTest.MediaScan.class, MediaStore.AUTHORITY);
		HSession.tap(photos.getChildAt(1));
		HSession.tap(shadowOf(AgentApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_site_photograph));
		Intent camera = shadowOf(activity).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		JcSession.waitFor(() -> pictures(photos) == 2);
		// and its 结束 date (2026-12-30) picked anew: 2027-01-15
		HSession.tap(activity.findViewById(R.id.ll_end_daty));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2027, 0, 15);
		HSession.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2027-01-15", ((TextView) activity.findViewById(R.id.tv_site_endTime)).getText().toString());
		HSession.tap(activity.findViewById(R.id.btn_savechange));
		JcSession.waitFor(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// 修改 again, as the list opens it: both pictures, and the new date
		ChangeSiteActivity again = Robolectric.buildActivity(ChangeSiteActivity.class, change).setup().get();
		GridView shown = (GridView) again.findViewById(R.id.gv_sitephoto);
		JcSession.waitFor(() -> !again.findViewById(R.id.pageloadingContainer).isShown());
		JcSession.waitFor(() -> pictures(shown) == 2);
		assertEquals("2027-01-15", ((TextView) again.findViewById(R.id.tv_site_endTime)).getText().toString());
		// its 水电改造 stage keeps its own picture: the save sent 瓦工木工's only
		HSession.tap(again.findViewById(R.id.btn_progress_left));
		JcSession.waitFor(() -> pictures(shown) == 1);
	}
}
