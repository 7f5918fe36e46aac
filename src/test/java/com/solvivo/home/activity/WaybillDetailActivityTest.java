package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.BillInfoList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's 运单详情, from the assistant's notice of 张先生's order 7001 (taked 1: H's order hub), whose
 * 材料申请 (under 更多, a right of h_manager's role, 经理) opens MaterialWaybill: a product of bill
 * 9001 opens the bill's process log (BillLogs), newest first, each row the step, who and what, with its time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class WaybillDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void showsTheBillsProcessLog() throws Exception {
		HSession.openMain("h_manager", "h_pass135");
		NotificationActivity notices = HSession.notice("张先生的订单可申请材料", "7001", "1");
		ListView rows = (ListView) notices.findViewById(R.id.xlv);
		HSession.tap(JcSession.row(rows, R.id.tv_notification, "张先生的订单可申请材料").findViewById(R.id.tv_notification));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.waitFor(() -> power.getChildCount() > 3);
		power.getChildAt(power.getChildCount() - 1).performClick();
		ListView more = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		View apply = more.getAdapter().getView(more.getAdapter().getCount() - 1, null, more);
		assertEquals("材料申请", ((TextView) apply.findViewById(R.id.tv_cuspop)).getText().toString());
		apply.findViewById(R.id.ll_cuspop).performClick();

		MaterialWaybill waybills = Robolectric.buildActivity(MaterialWaybill.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView bills = (ListView) waybills.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> row(bills, "9001") >= 0);
		View bill = bills.getAdapter().getView(row(bills, "9001"), null, bills);
		ListView products = (ListView) bill.findViewById(R.id.xlv_aftersale_orders);
		products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);

		WaybillDetailActivity activity = Robolectric.buildActivity(WaybillDetailActivity.class,
				shadowOf(waybills).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_process_list);
		// The bill header and the two log rows.
		HSession.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(3, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("发货：望京建材材料已发出", ((TextView) newest.findViewById(R.id.tv_process_log)).getText().toString());
		assertEquals("2026-12-02 09:00:00", ((TextView) newest.findViewById(R.id.tv_process_update_time)).getText().toString());
	}

	/** The list position of that bill, or -1. */
	private static int row(ListView bills, String billId) {
		ListAdapter adapter = bills.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof BillInfoList.BillItem && billId.equals(((BillInfoList.BillItem) item).BillID)) {
				return i;
			}
		}
		return -1;
	}
}
