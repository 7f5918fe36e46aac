package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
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
 * J's followed customers (我的关注), opened from the company's customer list with the user's phone:
 * the orders the server answers (AttentionOrderList) are listed, and a row opens the customer's
 * details with its order id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAttentionTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheFollowedOrdersAndOpensOne() {
		JcSession.login("j_company", "jpass789");
		Intent intent = new Intent(AgentApp.getInstance(), AttentionActivity.class);
		intent.putExtra("sphone", "13800000014");
		final AttentionActivity activity = Robolectric.buildActivity(AttentionActivity.class, intent).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		JcSession.waitFor(() -> list.getAdapter().getItemCount() > 0);
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
		adapter.bindViewHolder(row, 0);
		assertEquals("关注业主甲", ((TextView) ((LinearLayout) row.itemView).getChildAt(0)).getText().toString());
		JcSession.waitFor(() -> list.getChildCount() > 0);
		HSession.tap(list.getChildAt(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EopCustomerDetailsNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8101", next.getStringExtra("orderId"));
	}
}
