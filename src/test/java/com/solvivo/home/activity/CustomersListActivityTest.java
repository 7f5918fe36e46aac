package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's copy of the customer list (a screen nothing in the tree starts; opened as the host would,
 * with no extras, after H's login): the customers the server answers (OrderList) and their count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomersListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheCustomersWithTheirCount() throws Exception {
		HSession.login();
		// Opened by Intent after the login: nothing in the program starts CustomersListActivity.
		CustomersListActivity activity = Robolectric.buildActivity(CustomersListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomersListActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		HSession.waitFor(() -> rows.getCount() > 0);
		boolean found = false;
		for (int i = 0; i < rows.getCount(); i++) {
			CustomersListBean.Orderlist order = (CustomersListBean.Orderlist) rows.getItem(i);
			found |= "7002".equals(order.orderid) && "李女士".equals(order.yzownername);
		}
		assertTrue("李女士 (7002) not listed", found);
		assertEquals("总共有" + rows.getCount() + "位客户", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
	}
}
