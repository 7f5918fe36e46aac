package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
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
 * 运单详情 (MaterialWaybill.openBillDetail opens WaybillDetailActivity with the tapped BillItem):
 * the bill's process log (BillLogs) is listed newest first, each row its operation, operator and
 * description with the time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcWaybillDetailTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheBillsProcessLog() {
		JcSession.login();
		BillInfoList.BillItem bill = new BillInfoList().new BillItem();
		bill.BillID = "9001";
		bill.OrderID = "7001";
		bill.Num = "YD9001";
		bill.BillStatus = "1";
		bill.isReturn = false;
		bill.MaterialType = "1";
		Intent intent = new Intent(AgentApp.getInstance(), WaybillDetailActivity.class);
		intent.putExtra("BillItem", bill);
		WaybillDetailActivity activity = Robolectric.buildActivity(WaybillDetailActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_process_list);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		View newest = JcSession.rows(list).getView(0, null, list);
		assertEquals("发货：望京建材材料已发出", ((TextView) newest.findViewById(R.id.tv_process_log)).getText().toString());
		assertEquals("2026-12-02 09:00:00", ((TextView) newest.findViewById(R.id.tv_process_update_time)).getText().toString());
	}
}
