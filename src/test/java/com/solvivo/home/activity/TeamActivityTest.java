package com.solvivo.home.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandInServer;

/**
 * A team's data (GroupStatisticsData, XML): its advisers in rank order, a page of 20 at a time, the next page loaded
 * when the list is pushed to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TeamActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void aSecondPageThatFailedLoadsOnTheNextPush() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// no code opens TeamActivity: opened by Intent with the extras it reads (望京一组, today's intended customers)
		Intent intent = new Intent(app, TeamActivity.class);
		intent.putExtra("groupid", "301");
		intent.putExtra("datetype", "0");
		intent.putExtra("usertype", "0");
		TeamActivity activity = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv);
		// Header, the team's first 20 advisers, footer.
		HSession.waitFor(() -> list.getAdapter().getCount() == 22);

		StandInServer.stopHttp();
		try {
			pushToEnd(list);
			HSession.awaitAnswers();
		} finally {
			StandInServer.restartHttp();
		}
		pushToEnd(list);
		// Header, all 21 advisers, footer.
		HSession.waitFor(() -> list.getAdapter().getCount() == 23);
	}

	/** A finger drags the list up past its last row, slowly, and lets go where it stopped. */
	private static void pushToEnd(ListView list) {
		for (int i = 0; i < 3; i++) {
			int[] at = new int[2];
			list.getLocationInWindow(at);
			float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() * 0.9f, top = at[1] + list.getHeight() * 0.1f;
			long t = SystemClock.uptimeMillis();
			list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, (y + top) / 2, 0));
			list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, top, 0));
			list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, top, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}
}
