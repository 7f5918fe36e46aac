package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.EbsSignDesigner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 选择工长 (SearchDesignerOrOvermanActivity; nothing in J starts it, the host opens it with type
 * and orderid): the city's foremen (EbsSignGongzhang) are listed; a row posts the change
 * (ChangeDesignerOrGongzhang) and returns the foreman (result 110, SearchResult).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSearchDesignerOrOvermanTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheForemenAndReturnsTheChosenOne() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts SearchDesignerOrOvermanActivity.
		Intent intent = new Intent(AgentApp.getInstance(), SearchDesignerOrOvermanActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("orderid", "8411");
		final SearchDesignerOrOvermanActivity activity = Robolectric.buildActivity(SearchDesignerOrOvermanActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_match);
		JcSession.waitFor(() -> JcSession.count(list) == 1);
		assertEquals(1, JcSession.count(list));
		HSession.tap(JcSession.row(list, R.id.tv_name, "王工长").findViewById(R.id.tv_name));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue("the foreman was not chosen", activity.isFinishing());
		assertEquals(110, shadowOf(activity).getResultCode());
		assertEquals("30001", ((EbsSignDesigner) shadowOf(activity).getResultIntent().getSerializableExtra("SearchResult")).soufunid);
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/gjchanges").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(kept, kept.contains("\"Orderid\":\"8411\"") && kept.contains("\"SelectedSolvivoID\":\"30001\""));
	}
}
