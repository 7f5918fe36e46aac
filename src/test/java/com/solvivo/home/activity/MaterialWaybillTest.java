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

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 材料运单, opened from the customer detail with the order's id: the screen asks the server
 * (BillInfoList, page 1, all bills) for that order's waybills and lists them.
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
	}
}
