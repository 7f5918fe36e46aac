package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.BillInfoList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's 运单详情, opened from a waybill of MaterialWaybill: the bill's process log (BillLogs), newest
 * first, each row the step, who and what, with its time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class WaybillDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheBillsProcessLog() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// As H's MaterialWaybill builds it for a bill row; that is reached only from the assistant's notice (NotificationActivity's
		// order), not by taps from the main screen: by Intent.
		BillInfoList.BillItem item = new BillInfoList().new BillItem();
		item.BillID = "9001";
		item.isReturn = false;
		item.MaterialType = "0";
		Intent intent = new Intent(app, WaybillDetailActivity.class);
		intent.putExtra("BillItem", item);
		WaybillDetailActivity activity = Robolectric.buildActivity(WaybillDetailActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_process_list);
		long deadline = System.currentTimeMillis() + 10000;
		// The bill header and the two log rows.
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("发货：望京建材材料已发出", ((TextView) newest.findViewById(R.id.tv_process_log)).getText().toString());
		assertEquals("2026-12-02 09:00:00", ((TextView) newest.findViewById(R.id.tv_process_update_time)).getText().toString());
	}
}
