package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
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
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * J's 天下云 (the home page's icon 146 opens it, no extras): the store's cloud service figures
 * (GetProjectMain) are shown: its name and term, the distribution and contact figures; 用户画像 opens
 * the store's page, the store's user portrait; 版本 lists the store's orders, and the other one shows its
 * own term and figures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class HomeCloudActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheCloudFigures() throws Exception {
		// j_demo (店长) taps his store's 天下云 (window 146, right home_cloud)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		Intent icon = JcSession.tapIcon(main, 146);
		assertNotNull("no 天下云 icon", icon);
		HomeCloudActivity activity = Robolectric.buildActivity(HomeCloudActivity.class, icon).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.home_cloud_banben_tv);
		JcSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("天下云标准版", name.getText().toString());
		assertEquals("2026.12.01-2027.11.30", ((TextView) activity.findViewById(R.id.home_cloud_date_tv)).getText().toString());
		assertEquals("已分发  120", ((TextView) activity.findViewById(R.id.home_cloud_yifenfa_tv)).getText().toString());
		assertEquals("90", ((TextView) activity.findViewById(R.id.home_cloud_lianxi_num_tv)).getText().toString());

		// 用户画像: the store's page on the server the setting names
		HSession.tap(activity.findViewById(R.id.home_cloud_user_huaxiang_tv));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebWindowActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(StandInServer.start() + "/ebcenter.new/txyunpersonas/jjwap.do?newcode=601&cityname=bj",
				web.getStringExtra("url"));
		// the page the web window loads (Robolectric's WebView fetches nothing)
		HttpURLConnection page = (HttpURLConnection) new URL(web.getStringExtra("url")).openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("望京店 用户画像"));
		}

		// 版本: the store's other order shows its own term and figures
		activity.findViewById(R.id.home_cloud_select_arrow_img).performClick();
		ListView versions = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.home_cloud_select_listview);
		assertEquals(2, versions.getAdapter().getCount());
		versions.getAdapter().getView(1, null, versions).findViewById(R.id.home_cloud_select_item_banben_tv).performClick();
		JcSession.waitFor(() -> "天下云体验版".equals(name.getText().toString()));
		assertEquals("2025.12.01-2026.11.30", ((TextView) activity.findViewById(R.id.home_cloud_date_tv)).getText().toString());
		assertEquals("已分发  40", ((TextView) activity.findViewById(R.id.home_cloud_yifenfa_tv)).getText().toString());
		assertEquals("20", ((TextView) activity.findViewById(R.id.home_cloud_lianxi_num_tv)).getText().toString());
	}
}
