package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The logistics of one material order item, opened from MaterialOrderActivity with the order and
 * item ids: the screen asks the server (LogisticsDetail) for that item's steps and lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class LogisticsDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheStepsOfTheChosenItem() throws Exception {
		// As MaterialOrderActivity builds it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsDetailActivity.class);
		intent.putExtra("materialorderid", "" + 8001);
		intent.putExtra("detailid", "" + 1);
		LogisticsDetailActivity activity = Robolectric.buildActivity(LogisticsDetailActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.logistics_lv);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("(1)李工:", ((TextView) row.findViewById(R.id.logistics_userName)).getText().toString());
		assertEquals("已到楼盘", ((TextView) row.findViewById(R.id.logistics_Message)).getText().toString());
		assertEquals("2026-12-11 15:30:00", ((TextView) row.findViewById(R.id.logistics_date)).getText().toString());
	}
}
