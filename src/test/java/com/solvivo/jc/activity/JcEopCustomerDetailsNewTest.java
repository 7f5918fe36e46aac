package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
 * J's EOP customer details (opened from a row of the company's customer list with orderId): the
 * head row shows the order the server answers (ORDERINFO).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEopCustomerDetailsNewTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theHeadShowsTheOrderOfTheServer() {
		JcSession.login("j_company", "jpass789");
		Intent intent = new Intent(AgentApp.getInstance(), EopCustomerDetailsNewActivity.class);
		intent.putExtra("orderId", "7002");
		EopCustomerDetailsNewActivity activity = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class, intent)
				.setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.jrv_follow);
		JcSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder head = adapter.createViewHolder(list, adapter.getItemViewType(0));
		adapter.bindViewHolder(head, 0);
		assertEquals("李女士", ((TextView) head.itemView.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已量房", ((TextView) head.itemView.findViewById(R.id.tv_node)).getText().toString());
	}
}
