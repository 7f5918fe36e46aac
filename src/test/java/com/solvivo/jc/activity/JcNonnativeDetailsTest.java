package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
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
 * J's details of a customer from another city (opened from a system message with orderId): the head
 * row shows the customer (ChangeCustomerDetail), the rows below the order's follow-ups
 * (ChangeFollowDetail).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcNonnativeDetailsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheCustomerAndTheFollowUps() {
		JcSession.login();
		Intent intent = new Intent();
		intent.setClass(AgentApp.getInstance(), NonnativeDetailsActivity.class);
		intent.putExtra("orderId", "7601");
		NonnativeDetailsActivity activity = Robolectric.buildActivity(NonnativeDetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv);
		JcSession.waitFor(() -> JcSession.count(list) >= 3);
		ListAdapter rows = JcSession.rows(list);
		assertEquals(3, rows.getCount());
		View head = rows.getView(0, null, list);
		assertEquals("孙先生", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("待量房", ((TextView) head.findViewById(R.id.tv_node)).getText().toString());
		rows.getView(1, null, list);
		View follow = rows.getView(2, null, list);
		assertEquals("已电话联系业主，约周六量房", ((TextView) follow.findViewById(R.id.tv_content)).getText().toString());
	}
}
