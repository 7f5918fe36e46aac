package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * An order's distributed goods (已配货), from the order hub's 材料申请 (MaterialOrderActivity) and its
 * 配货: the goods the server answers (DistributionList) are listed with name, unit price,
 * number and total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DistriAndDeliverActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void listsTheOrdersDistributedGoods() throws Exception {
		HSession.openMain("h_manager", "h_pass135");
		// the assistant's notice of order 8951 (taked 4) opens its hub; 更多 → 材料申请 its material order
		EopCustomerDetailsActivity hub = HSession.hub("周先生的订单已配货", "8951");
		HSession.more(hub, "材料申请");
		MaterialOrderActivity order = Robolectric.buildActivity(MaterialOrderActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		HSession.tap(order.findViewById(R.id.rl_peihuo));
		DistriAndDeliverActivity activity = Robolectric.buildActivity(DistriAndDeliverActivity.class,
				shadowOf(order).getNextStartedActivity()).setup().get();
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
