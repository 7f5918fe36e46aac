package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * 我的积分 from H's 我的 tab (我的积分's tap): the user's total (MypercentSum) and 积分明细
 * (GetPercentList), each row with its reason and signed points: his point records and his
 * exchange's cost (客源兑换), which add up to the total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyIntegralActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	/** h_test's login, 我的, then its 我的积分. */
	static MyIntegralActivity open() {
		MainActivity main = HSession.openMain();
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
		HSession.waitFor(() -> main.findViewById(R.id.ll_myintegral) != null);
		main.findViewById(R.id.ll_myintegral).performClick();
		return Robolectric.buildActivity(MyIntegralActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void showsTheTotalAndThePointsDetail() {
		MyIntegralActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_integral_detail);
		HSession.waitFor(() -> JcSession.count(list) == 4);
		assertEquals("320", ((TextView) activity.findViewById(R.id.tv_my_total_integral)).getText().toString());
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < JcSession.count(list); i++) {
			View row = JcSession.rows(list).getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.tv_left)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_right)).getText()).append('|');
		}
		assertEquals("好评 +20|超时 -5|历史积分 +405|客源兑换 -100|", rows.toString());
	}

	/**
	 * 我的积分 whose first request finds no server (H's host unreachable for it): the loading page shows its
	 * 点击重新加载, and a finger on it, the server back, loads the points.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the page drawn
	public void aFailedLoadShowsTheRetryAndAFingerOnItReloads() {
		MainActivity main = HSession.openMain();
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3));
		HSession.waitFor(() -> main.findViewById(R.id.ll_myintegral) != null);
		main.findViewById(R.id.ll_myintegral).performClick();
		String host = UtilsLog.HTTP_HOST;
		final View page;
		final View retry;
		final ListView list;
		try {
			UtilsLog.HTTP_HOST = "127.0.0.1:1";
			MyIntegralActivity activity = Robolectric.buildActivity(MyIntegralActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			page = activity.findViewById(R.id.rl_load);
			retry = page.findViewById(R.id.ll_clickreload);
			list = (ListView) activity.findViewById(R.id.xlv_integral_detail);
			HSession.waitFor(() -> retry.isShown());
		} finally {
			UtilsLog.HTTP_HOST = host;
		}
		assertEquals("点击重新加载", ((TextView) ((ViewGroup) retry).getChildAt(0)).getText().toString());
		assertTrue(retry.getHeight() > 0);
		// drawn, the page shows as it draws alone: nothing of the screen under it shows through
		View root = page.getRootView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		Bitmap alone = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(alone));
		int[] at = new int[2];
		page.getLocationInWindow(at);
		assertTrue(alone.sameAs(Bitmap.createBitmap(screen, at[0], at[1], page.getWidth(), page.getHeight())));

		HSession.tap(retry);
		HSession.waitFor(() -> JcSession.count(list) == 4);
		assertEquals(View.GONE, page.getVisibility());
	}
}
