package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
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
 * A 报事 follow-up's details, opened from its row in the order's hub (EopCustomerDetailsActivity): the follow-up's comments
 * (ComplaintLogDiscussList) are listed under it, and a comment sent (ComplaintLogDiscussAdd) is
 * kept by the server and shows in the reloaded list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void listsTheCommentsAndSendsOne() throws Exception {
		String base = StandInServer.start();
		HSession.openMain("h_zxb", "h_pass661");
		// the assistant's notice of order 7451 (taked 4) opens its hub; its 报事 follow-up's row opens the details
		NotificationActivity notices = HSession.notice("孙女士的订单有新报事", "7451", "4");
		ListView notes = (ListView) notices.findViewById(R.id.xlv);
		HSession.tap(JcSession.row(notes, R.id.tv_notification, "孙女士的订单有新报事").findViewById(R.id.tv_notification));
		EopCustomerDetailsActivity hub = Robolectric.buildActivity(EopCustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ListView follows = (ListView) hub.findViewById(R.id.lv);
		HSession.waitFor(() -> reported(hub, follows) != null);
		reported(hub, follows).performClick();
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_details);
		waitFor(list, 2);
		// The follow-up's head row, then its one comment.
		assertEquals(2, count(list));
		assertEquals("墙面开裂了，请尽快处理", text(row(activity, list, 1), R.id.tv_content));
		assertEquals("业主: 郑先生", text(row(activity, list, 1), R.id.tv_name));

		((EditText) activity.findViewById(R.id.details_et)).setText("已安排师傅上门");
		activity.findViewById(R.id.details_btn_ok).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		String kept = "";
		while (!kept.contains("已安排师傅上门") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			kept = read(base + "/standin/store/complaint_discuss");
		}
		assertTrue(kept, kept.contains("已安排师傅上门") && kept.contains("7451"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(list, 3);
		assertEquals(3, count(list));
		assertEquals("已安排师傅上门", text(row(activity, list, 2), R.id.tv_content));
	}

	/** The hub's row of the 报事 follow-up (its ll_item), or null. */
	private static View reported(EopCustomerDetailsActivity hub, ListView follows) {
		for (int i = 0; i < follows.getAdapter().getCount(); i++) {
			View row = follows.getAdapter().getView(i, null, new FrameLayout(hub));
			TextView state = (TextView) row.findViewById(R.id.tv_state);
			if (state != null && state.getText().toString().contains("报事")) {
				return row.findViewById(R.id.ll_item);
			}
		}
		return null;
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(DetailsActivity activity, ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, new FrameLayout(activity));
	}

	private static void waitFor(ListView list, int rows) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (count(list) < rows && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
