package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.EbsSignDesigner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 选设计师 of a butler's order: the name typed searches the city's designers (EbsSignDesigner);
 * tapping one asks the server to assign them (ChangeDesignerOrGongzhang) and returns them to the
 * order (result 110, SearchResult).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SearchDesignerOrOvermanActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void searchesAndAssignsADesigner() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// As ButlerOrderDetalActivity's 改 (designer) builds it; that is opened only by OrderManagerActivity, which nothing opens: by Intent.
		Intent intent = new Intent(app, SearchDesignerOrOvermanActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("orderid", "8401");
		final SearchDesignerOrOvermanActivity activity = Robolectric.buildActivity(SearchDesignerOrOvermanActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_match);
		((EditText) activity.findViewById(R.id.et_community)).setText("王");
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the one Beijing designer named 王, footer.
		while (System.currentTimeMillis() < deadline
				&& !(list.getAdapter() != null && list.getAdapter().getCount() == 3
						&& "王设计".equals(name(activity, list)))) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("王设计", name(activity, list));

		View row = null;
		for (int i = 0; i < list.getChildCount() && row == null; i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
			row = name != null && "王设计".equals(name.getText().toString()) ? list.getChildAt(i) : null;
		}
		assertNotNull("王设计 is not laid out", row);
		HSession.tap(row.findViewById(R.id.tv_name));
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the designer was not assigned", activity.isFinishing());
		assertEquals(110, shadowOf(activity).getResultCode());
		EbsSignDesigner chosen = (EbsSignDesigner) shadowOf(activity).getResultIntent().getSerializableExtra("SearchResult");
		assertEquals("40001", chosen.soufunid);
		String kept;
		try (InputStream in = new URL(base + "/standin/store/gjchanges").openStream()) {
			kept = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
		}
		assertTrue(kept, kept.contains("\"Orderid\":\"8401\""));
		assertTrue(kept, kept.contains("\"SelectedSolvivoID\":\"40001\""));
	}

	private static String name(SearchDesignerOrOvermanActivity activity, ListView list) {
		if (list.getAdapter() == null || list.getAdapter().getCount() < 3) {
			return null;
		}
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}
}
