package com.solvivo.home.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 申请装修保作废, opened from the order hub (EopCustomerDetailsActivity, from the assistant's notice)
 * of a signed 装修保, for the foreman h_gongzhang whose role holds that right: the reason is sent
 * (AbolishSubmit) for that 装修保 and order, the server keeps the application, and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyZXBInvalidActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void sendsTheAbolishApplication() throws Exception {
		String base = StandInServer.start();
		HSession.openMain("h_gongzhang", "h_pass864");
		// the assistant's notice of order 8971 (taked 4) opens its hub; its right 申请装修保作废 the form
		EopCustomerDetailsActivity hub = HSession.hub("吴女士的装修保已签约", "8971");
		HSession.more(hub, "申请装修保作废");
		ApplyZXBInvalidActivity activity = Robolectric.buildActivity(ApplyZXBInvalidActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.et_rejectreason)).setText("业主决定不装修了");
		HSession.tap(activity.findViewById(R.id.btn_commitaudit));
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		String kept = read(base + "/standin/store/AbolishsList");
		int at = kept.indexOf("业主决定不装修了");
		assertTrue(kept, at > 0);
		String sent = kept.substring(kept.lastIndexOf('{', at), kept.indexOf('}', at));
		assertTrue(sent, sent.contains("\"8972\"") && sent.contains("\"8971\""));
	}

	@Test
	public void backWithThePhotoChooserOpenOnlyClosesIt() throws Exception {
		HSession.openMain("h_gongzhang", "h_pass864");
		EopCustomerDetailsActivity hub = HSession.hub("吴女士的装修保已签约", "8971");
		HSession.more(hub, "申请装修保作废");
		ApplyZXBInvalidActivity activity = Robolectric.buildActivity(ApplyZXBInvalidActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		// no reason typed; the grid's add cell opens the photo source chooser
		GridView grid = (GridView) activity.findViewById(R.id.gv_img_ar);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
		activity.onBackPressed();
		assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(activity.isFinishing());
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
