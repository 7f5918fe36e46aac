package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

/**
 * J's 客户详情 (opened with the order id, as the customer lists build the Intent): the header and
 * the key/value rows show the order the server's getOrderDetail answers, and 关注 follows the
 * not-yet-followed customer (IsAttention with optype 1): the order is then in the user's 我的关注
 * (EbsAttentionActivity, above the two j_demo followed before), and deleting it there (optype 2)
 * takes it out.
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
		// Opened by Intent after the login: nothing in the program starts JCBCustomerDetailsActivity.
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

		HSession.tap(activity.findViewById(R.id.jcb_customer_details_guanzhu_img));
		JcSession.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		EbsAttentionActivity followed = Robolectric.buildActivity(EbsAttentionActivity.class,
				new Intent(AgentApp.getInstance(), EbsAttentionActivity.class)).setup().get();
		final ListView orders = (ListView) followed.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(orders) > 0);
		// newest first, before the user's two earlier ones
		assertEquals(3, JcSession.count(orders));
		CustomersListBean.Orderlist order = (CustomersListBean.Orderlist) JcSession.rows(orders).getItem(0);
		assertEquals("8151", order.orderid);
		assertEquals("周先生", order.yzownername);
		JcSession.rows(orders).getView(0, null, orders).performLongClick();
		// the confirm dialog's 确定 button (its message holds the word too)
		ArrayList<View> ok = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		for (View button : ok) {
			if (button instanceof Button) {
				button.performClick();
			}
		}
		JcSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		EbsAttentionActivity reopened = Robolectric.buildActivity(EbsAttentionActivity.class,
				new Intent(AgentApp.getInstance(), EbsAttentionActivity.class)).setup().get();
		final ListView left = (ListView) reopened.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(left) > 0);
		assertEquals(2, JcSession.count(left));
		assertEquals("8101", ((CustomersListBean.Orderlist) JcSession.rows(left).getItem(0)).orderid);
	}
}
