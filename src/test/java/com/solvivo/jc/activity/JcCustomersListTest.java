package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** J's customer list screen: the company's customers the server answers (OrderList) and their count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcCustomersListTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheCustomersWithTheirCount() {
		JcSession.login("j_company", "jpass789");
		// Opened by Intent after the login: nothing in the program starts CustomersListActivity.
		CustomersListActivity activity = Robolectric.buildActivity(CustomersListActivity.class,
				new Intent(AgentApp.getInstance(), CustomersListActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		ListAdapter rows = JcSession.rows(list);
		boolean found = false;
		for (int i = 0; i < rows.getCount(); i++) {
			CustomersListBean.Orderlist order = (CustomersListBean.Orderlist) rows.getItem(i);
			found |= "7002".equals(order.orderid) && "李女士".equals(order.yzownername);
		}
		assertTrue("李女士 (7002) not listed", found);
		assertEquals("总共有" + rows.getCount() + "位客户",
				((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
	}
}
