package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.entity.BillInfoList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 材料运单, opened from the customer detail with the order's id: the screen asks the server
 * (BillInfoList, page 1, all bills) for that order's waybills and lists them; 确认收货 on a bill
 * awaiting receipt marks it received on the server (ConfirmOrCancelGetGoods), as the reload shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MaterialWaybillTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheOrdersWaybills() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		app.setUserInfo(user);

		// As EopCustomerDetailsActivity builds it.
		Intent intent = new Intent(app, MaterialWaybill.class);
		intent.putExtra("orderId", "7001");
		MaterialWaybill activity = Robolectric.buildActivity(MaterialWaybill.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		List<String> suppliers = new ArrayList<String>();
		long deadline = System.currentTimeMillis() + 10000;
		while (suppliers.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof BillInfoList.BillItem) {
					suppliers.add(((BillInfoList.BillItem) adapter.getItem(i)).SupplierName);
				}
			}
		}
		assertEquals("[望京建材, 远洋瓷砖]", suppliers.toString());

		// 确认收货 on the bill awaiting receipt: the server marks it received and the list reloads
		ListAdapter adapter = list.getAdapter();
		int at = 0;
		while (!(adapter.getItem(at) instanceof BillInfoList.BillItem) || !"9002".equals(((BillInfoList.BillItem) adapter.getItem(at)).BillID)) {
			at++;
		}
		adapter.getView(at, null, list).findViewById(R.id.ib_button).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!"已收货".equals(state(list, "9002")) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("操作成功...", ShadowToast.getTextOfLatestToast());
		assertEquals("已收货", state(list, "9002"));
	}

	private static String state(ListView list, String billId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof BillInfoList.BillItem && billId.equals(((BillInfoList.BillItem) item).BillID)) {
				return ((BillInfoList.BillItem) item).BillStatusName;
			}
		}
		return null;
	}
}
