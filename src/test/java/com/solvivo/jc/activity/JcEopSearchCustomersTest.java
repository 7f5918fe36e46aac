package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solvivo.jc.JcSession.texts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's EOP customer search (with the shop phone sphone, as the customer list opens its search): a
 * keyword searches the orders (OrderList SearchKey), the count and the matching customer are shown,
 * and a row opens the customer's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEopSearchCustomersTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void keywordListsTheMatchingCustomerAndARowOpensItsDetails() {
		JcSession.login("j_company", "jpass789");
		// opened by Intent: nothing in the app opens J's EopSearchCustomersActivity (J's customer list has its own search)
		Intent intent = new Intent(AgentApp.getInstance(), EopSearchCustomersActivity.class);
		intent.putExtra("sphone", "4000000000");
		EopSearchCustomersActivity activity = Robolectric.buildActivity(EopSearchCustomersActivity.class, intent)
				.setup().get();
		((EditText) activity.findViewById(R.id.et_search)).setText("李女士");
		HSession.tap(activity.findViewById(R.id.tv_search));
		final TextView count = (TextView) activity.findViewById(R.id.tv_count1);
		JcSession.waitFor(() -> count.getText().length() > 0);
		assertEquals("总共有1位客户", count.getText().toString());

		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		RecyclerView.Adapter adapter = list.getAdapter();
		assertEquals(1, adapter.getItemCount());
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
		adapter.bindViewHolder(holder, 0);
		assertTrue(texts(holder.itemView).contains("李女士"));
		holder.itemView.performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(EopCustomerDetailsNewActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("7002", details.getStringExtra("orderId"));
	}
}
