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
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * An order's distributed goods (已配货), opened from MaterialOrderActivity with the order id and
 * from "0": the goods the server answers (DistributionList) are listed with name, unit price,
 * number and total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DistriAndDeliverActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheOrdersDistributedGoods() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);

		Intent intent = new Intent(app, DistriAndDeliverActivity.class);
		intent.putExtra("orderid", "8951");
		intent.putExtra("from", "0");
		DistriAndDeliverActivity activity = Robolectric.buildActivity(DistriAndDeliverActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.distri_list);
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the order's two goods, footer.
		while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("已配货", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("实木地板", text(row, R.id.tv_materialname));
		assertEquals("￥180.0", text(row, R.id.tv_materialone));
		assertEquals("20.0", text(row, R.id.tv_materialnum));
		assertEquals("￥3600.0", text(row, R.id.tv_materialtotal));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
