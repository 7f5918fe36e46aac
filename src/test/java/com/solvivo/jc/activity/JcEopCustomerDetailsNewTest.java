package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * J's EOP customer details, opened from a row of the company's customer list (the 客户 tab of a
 * decoration company): the head shows the order of that row (ORDERINFO from the order's record), and
 * the buttons are the options of the user's role (完善客情, 添加跟进, 派活, the rest under 更多).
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
	public void aCustomerRowOpensItsOrderWithTheRolesOptions() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_company", "jpass789"))
				.setup().get();
		JcSession.awaitHome(main);
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final RecyclerView customers = (RecyclerView) main.findViewById(R.id.recyclerview);
		JcSession.waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() >= 2);
		RecyclerView.ViewHolder row = null;
		for (int i = 0; row == null && i < customers.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder holder = customers.getAdapter().createViewHolder(customers, 0);
			customers.getAdapter().bindViewHolder(holder, i);
			row = "张先生".equals(((TextView) ((ViewGroup) holder.itemView).getChildAt(0)).getText().toString()) ? holder : null;
		}
		assertNotNull("张先生 not listed", row);
		row.itemView.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("7001", intent.getStringExtra("orderId"));

		EopCustomerDetailsNewActivity activity = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class, intent)
				.setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.jrv_follow);
		final ViewGroup power = (ViewGroup) activity.findViewById(R.id.ll_power);
		JcSession.waitFor(() -> list.getAdapter() != null && power.getChildCount() > 0);
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder head = adapter.createViewHolder(list, adapter.getItemViewType(0));
		adapter.bindViewHolder(head, 0);
		assertEquals("张先生", ((TextView) head.itemView.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("测试花园301 | 98㎡", ((TextView) head.itemView.findViewById(R.id.tv_site)).getText().toString());
		assertEquals("水电阶段", ((TextView) head.itemView.findViewById(R.id.tv_node)).getText().toString());
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < power.getChildCount(); i++) {
			buttons.add(((TextView) power.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
		}
		assertEquals("[完善客情, 添加跟进, 派活, 更多]", buttons.toString());
	}
}
