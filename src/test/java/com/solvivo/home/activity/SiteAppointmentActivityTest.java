package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.activity.AddConstructionSiteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 工地管理: the foreman's sites with their appointments (GongDiReserve); a site's 客户预约 opens
 * ConstructionSiteListActivity with the site's id, which lists that site's customers
 * (SingleGongDiReserve: the total from the case-exact <common><TotalCount>, rows from <list>); its
 * 添加工地 opens J's AddConstructionSiteActivity, which uploads the site's photo and sends the site
 * (AddCaseBuild).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SiteAppointmentActivityTest {

	private AgentApp app;

	@After
	public void settle() {
		HSession.settle();
	}

	@Before
	public void login() {
		StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
	}

	private static int waitForRows(ListView list, int rows) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			ListAdapter adapter = list.getAdapter();
			if (adapter != null && adapter.getCount() >= rows) {
				break;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter().getCount();
	}

	@Test
	public void aSitesAppointmentsOpenItsCustomerList() throws Exception {
		// Opened by Intent after the login: nothing in the program starts SiteAppointmentActivity.
		SiteAppointmentActivity sites = Robolectric.buildActivity(SiteAppointmentActivity.class,
				new Intent(app, SiteAppointmentActivity.class)).setup().get();
		ListView siteList = (ListView) sites.findViewById(R.id.xlv_appointment);
		// Header, the site, footer.
		assertEquals(3, waitForRows(siteList, 3));
		View row = null;
		for (int i = 0; i < siteList.getChildCount() && row == null; i++) {
			TextView name = (TextView) siteList.getChildAt(i).findViewById(R.id.tv_siteAdress_name);
			row = name != null && "测试花园".equals(name.getText().toString()) ? siteList.getChildAt(i) : null;
		}
		assertNotNull("测试花园 is not laid out", row);
		HSession.tap(row.findViewById(R.id.rl_site_appoint));
		Intent next = shadowOf(sites).getNextStartedActivity();
		assertEquals(ConstructionSiteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5501", next.getStringExtra("id"));

		ConstructionSiteListActivity customers = Robolectric.buildActivity(ConstructionSiteListActivity.class, next)
				.setup().get();
		ListView list = (ListView) customers.findViewById(R.id.xlv_constructionsite);
		// Header, this site's two customers (not the other site's), footer.
		assertEquals(4, waitForRows(list, 4));
		View first = list.getAdapter().getView(1, null, new FrameLayout(customers));
		assertEquals("周先生", ((TextView) first.findViewById(R.id.tv_contructionName)).getText().toString());
		assertEquals("13900000031", ((TextView) first.findViewById(R.id.tv_contructiontel)).getText().toString());
		assertEquals(View.GONE, customers.findViewById(R.id.rl_construction_tip).getVisibility());
	}

	@Test
	public void bAddedSiteIsSentWithItsPhoto() throws Exception {
		// Opened by Intent after the login: nothing in the program starts SiteAppointmentActivity.
		SiteAppointmentActivity sites = Robolectric.buildActivity(SiteAppointmentActivity.class,
				new Intent(app, SiteAppointmentActivity.class)).setup().get();
		HSession.tap(sites.findViewById(R.id.ll_header_right));
		Intent add = shadowOf(sites).getNextStartedActivity();
		assertEquals(AddConstructionSiteActivity.class.getName(), add.getComponent().getClassName());

		// J's 添加工地, under H's Application: a photo, the estate, the house type, area, remark, budget.
		final AddConstructionSiteActivity form = Robolectric.buildActivity(AddConstructionSiteActivity.class, add)
				.setup().get();
		// the house types (bulidroom) loaded
		HSession.waitFor(() -> form.findViewById(R.id.rl_load).getVisibility() == View.GONE);
		// The platform's media scan of the camera's output file (pre-R targets), which Robolectric lacks.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		((ViewGroup) ((ViewGroup) form.findViewById(R.id.ll_firstChild)).getChildAt(0)).getChildAt(0).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_site_photograph).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		form.findViewById(R.id.et_site_buildName).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 1,
				new Intent().putExtra("estateName", "望京花园").putExtra("newcode", "3302"));
		Thread.sleep(1100);
		form.findViewById(R.id.et_housettype).performClick();
		HSession.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm));
		((EditText) form.findViewById(R.id.et_site_houseArea)).setText("98");
		((EditText) form.findViewById(R.id.et_site_houseContent)).setText("南北通透");
		((EditText) form.findViewById(R.id.et_site_yusuan)).setText("12");
		Thread.sleep(1100);
		form.findViewById(R.id.bt_send).performClick();
		HSession.waitFor(form::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/gongdi").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(kept, kept.contains("\"realestate\":\"望京花园\"") && kept.contains("\"soufunid\":\"10001\"")
				&& kept.contains("\"picurls1\":\"" + StandInServer.start() + "/files/")); // its 水电 (1) picture, url| (the seeds' are picid|url|)
	}

	/** Answers MediaStore.scanFile with the scanned file's own Uri. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
