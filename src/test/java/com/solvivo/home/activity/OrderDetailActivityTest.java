package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The 工长's construction order (OrderDetail), opened from ConstructionOrderActivity's row with the
 * order id: the estate, address, rooms, owner, dates and amounts, the payment stages, and for an
 * unpaid order (state 0) the confirm-completion bar with its button greyed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OrderDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheOrderOfTheRow() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only ConstructionOrderActivity opens this screen, and no screen opens that; so the test opens it
		// as that screen's row does.
		Intent intent = new Intent(app, OrderDetailActivity.class);
		intent.putExtra("orderid", "9301");
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		TextView number = (TextView) activity.findViewById(R.id.tv_ordernum);
		long deadline = System.currentTimeMillis() + 10000;
		while (number.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("9301", number.getText().toString());
		assertEquals("待付款", text(activity, R.id.tv_orderstatus));
		assertEquals("施工测试苑", text(activity, R.id.tv_decorathourse));
		assertEquals("7栋1201号", text(activity, R.id.tv_decoratadd));
		assertEquals("3室1厅2卫", text(activity, R.id.tv_hoursetype));
		assertEquals("110平米", text(activity, R.id.tv_hoursearea));
		assertEquals("钱先生", text(activity, R.id.tv_theowner));
		assertEquals("2026-12-20", text(activity, R.id.tv_startdata));
		assertEquals("2026-12-03 09:00:00", text(activity, R.id.tv_ordertime));
		assertEquals("52000.00", text(activity, R.id.tv_constructmoney));
		assertEquals("0元", text(activity, R.id.tv_paidmoney));
		assertEquals("款项由平台托管", text(activity, R.id.tv_baozhangdesc1));
		// An unpaid order cannot be confirmed complete.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_confirm).getVisibility());
		assertFalse(activity.findViewById(R.id.btn_paysure).isClickable());

		ViewGroup stages = (ViewGroup) activity.findViewById(R.id.lv_orderdetail);
		assertEquals(1, stages.getChildCount());
		assertEquals("首期款", ((TextView) stages.getChildAt(0).findViewById(R.id.tv_projectname)).getText().toString());
		assertEquals("10%", ((TextView) stages.getChildAt(0).findViewById(R.id.tv_projectprogress)).getText().toString());
	}

	private static String text(OrderDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
