package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * J's 客户详情 (opened with the order id, as the customer lists build the Intent): the header and
 * the key/value rows show the order the server's getOrderDetail answers, and 关注 follows the
 * not-yet-followed customer (IsAttention with optype 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcJcbCustomerDetailsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheOrderAndFollowsTheCustomer() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), JCBCustomerDetailsActivity.class);
		intent.putExtra("orderId", "8151");
		JCBCustomerDetailsActivity activity = Robolectric.buildActivity(JCBCustomerDetailsActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.jcb_customer_details_name_tv);
		JcSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("jc_zhou", name.getText().toString());
		assertEquals("来源：家装帮", ((TextView) activity.findViewById(R.id.jcb_customer_details_laiyuan_tv)).getText().toString());
		assertEquals("回龙观小区 105㎡", ((TextView) activity.findViewById(R.id.jcb_customer_details_loupan_tv)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.jcb_customer_details_content_lv);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View row = rows.getView(1, null, list);
		assertEquals("预算", ((TextView) row.findViewById(R.id.jcb_customer_details_key_tv)).getText().toString());
		assertEquals("3万", ((TextView) row.findViewById(R.id.jcb_customer_details_value_tv)).getText().toString());

		activity.findViewById(R.id.jcb_customer_details_guanzhu_img).performClick();
		JcSession.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		String calls;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/IsAttention").openStream()) {
			calls = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(calls, calls.contains("\"orderid\":\"8151\"") && calls.contains("\"optype\":\"1\""));
	}
}
