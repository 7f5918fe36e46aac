package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The agent's delegate messages (getdelegatelist, XML): the agent's delegations are listed with
 * estate, area, layout, price, contact and date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MessageBoxActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheAgentsDelegations() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// No screen of the program opens MessageBoxActivity, so the test opens it by Intent.
		MessageBoxActivity activity = Robolectric.buildActivity(MessageBoxActivity.class,
				new Intent(app, MessageBoxActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("远洋山水", text(row, R.id.tv_projname));
		assertEquals("120平", text(row, R.id.tv_area));
		assertEquals("3室2厅2卫", text(row, R.id.tv_roomType));
		assertEquals("760万元/套", text(row, R.id.tv_price));
		assertEquals("吴女士", text(row, R.id.tv_username));
		assertEquals("2026-12-11 14:00:00", text(row, R.id.tv_date));
		assertEquals(View.GONE, activity.findViewById(R.id.tv_nodata).getVisibility());
	}

	@Test
	public void resultCode100ReloadsTheFirstPage() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		MessageBoxActivity activity = Robolectric.buildActivity(MessageBoxActivity.class,
				new Intent(app, MessageBoxActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		HSession.waitFor(() -> list.getAdapter().getCount() == 2);

		// A screen it started answers 100: the list is loaded again, not extended by a further page.
		activity.onActivityResult(1, 100, null);
		assertEquals(0, list.getAdapter().getCount());
		HSession.waitFor(() -> list.getAdapter().getCount() == 2);
		HSession.awaitAnswers();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("望京新城", text(row, R.id.tv_projname));
	}

	@Test
	public void turnedWhileThePageLoadsListsTheDelegations() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// The page request runs on AsyncTask's serial executor: one queued before it holds it until
		// the phone is turned.
		CountDownLatch turned = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				turned.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		ActivityController<MessageBoxActivity> screen = Robolectric.buildActivity(MessageBoxActivity.class,
				new Intent(app, MessageBoxActivity.class)).setup();
		ListView gone = (ListView) screen.get().findViewById(R.id.lv_list);

		// The phone is turned before the page answers: the screen is made again and loads afresh,
		// and the first one's answer is not put on the screen that went.
		screen.recreate();
		turned.countDown();
		HSession.awaitAnswers();
		assertEquals(2, ((ListView) screen.get().findViewById(R.id.lv_list)).getAdapter().getCount());
		assertEquals(0, gone.getAdapter().getCount());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
