package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * 工地管理 (home icon 109 opens J's SiteAppointmentActivity): the user's sites with their
 * appointments (GongDiReserve) are listed; a site's appointments open ConstructionSiteListActivity
 * with the site id. A site added by 添加工地 (AddCaseBuild) is listed on return and its 修改 shows it
 * (GongDiInfo), with the start date entered and the house type picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSiteAppointmentTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sitesAreListedAndOpenTheirAppointments() {
		// j_rank (工长) taps 工地管理 (window 109, right construction_management)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		Intent icon = JcSession.tapIcon(main, 109);
		assertNotNull("no 工地管理 icon", icon);
		SiteAppointmentActivity activity = Robolectric.buildActivity(SiteAppointmentActivity.class, icon).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_appointment);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		HSession.tap(JcSession.row(list, R.id.tv_siteAdress_name, "测试花园").findViewById(R.id.rl_site_appoint));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConstructionSiteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5501", next.getStringExtra("id"));
	}

	@Test
	public void anAddedSiteIsListedAndOpens() throws Exception {
		// j_rank (工长): 工地管理 → 添加工地: a photo, the estate (楼盘选择), the house type, area, remark, budget → 发布
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		ActivityController<SiteAppointmentActivity> sites = Robolectric.buildActivity(SiteAppointmentActivity.class, JcSession.tapIcon(main, 109)).setup();
		ListView list = (ListView) sites.get().findViewById(R.id.xlv_appointment);
		JcSession.row(list, R.id.tv_siteAdress_name, "测试花园");
		HSession.tap(sites.get().findViewById(R.id.ll_header_right));
		AddConstructionSiteActivity form = Robolectric.buildActivity(AddConstructionSiteActivity.class, shadowOf(sites.get()).getNextStartedActivity()).setup().get();
		JcSession.waitFor(() -> form.findViewById(R.id.rl_load).getVisibility() == View.GONE); // the house types (bulidroom)
		Robolectric.setupContentProvider(SiteAppointmentActivityTest.MediaScan.class, MediaStore.AUTHORITY);
		HSession.tap(((ViewGroup) ((ViewGroup) form.findViewById(R.id.ll_firstChild)).getChildAt(0)).getChildAt(0));
		HSession.tap(shadowOf(AgentApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_site_photograph));
		Intent camera = shadowOf(form).getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		HSession.tap(form.findViewById(R.id.et_site_buildName));
		Intent searching = shadowOf(form).getNextStartedActivity();
		SearchEstateActivity search = Robolectric.buildActivity(SearchEstateActivity.class, searching).setup().get();
		((EditText) search.findViewById(R.id.et_community)).setText("花园");
		View estate = JcSession.row((ListView) search.findViewById(R.id.lv_match), R.id.tv_match, "朝阳 望京花园");
		Thread.sleep(1100);
		HSession.tap(estate);
		shadowOf(form).receiveResult(searching, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		HSession.tap(form.findViewById(R.id.et_housettype));
		HSession.tap(shadowOf(AgentApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm));
		((EditText) form.findViewById(R.id.et_site_houseArea)).setText("98");
		((EditText) form.findViewById(R.id.et_site_houseContent)).setText("5-2-801");
		((EditText) form.findViewById(R.id.et_site_yusuan)).setText("12");
		String start = ((TextView) form.findViewById(R.id.tv_site_startTime)).getText().toString();
		Thread.sleep(1100);
		HSession.tap(form.findViewById(R.id.bt_send));
		JcSession.waitFor(form::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// back on the list, which reloads: the new site's row, whose 修改 opens it
		sites.pause().resume();
		HSession.tap(JcSession.row(list, R.id.tv_siteAdress_name, "望京花园").findViewById(R.id.rl_site_change));
		ChangeSiteActivity change = Robolectric.buildActivity(ChangeSiteActivity.class, shadowOf(sites.get()).getNextStartedActivity()).setup().get();
		TextView name = (TextView) change.findViewById(R.id.tv_site_buildName);
		JcSession.waitFor(() -> "望京花园".equals(name.getText().toString()));
		assertEquals(start, ((TextView) change.findViewById(R.id.tv_site_startTime)).getText().toString());
		assertEquals("一室一厅一卫", ((TextView) change.findViewById(R.id.tv_site_housettype)).getText().toString());
	}
}
