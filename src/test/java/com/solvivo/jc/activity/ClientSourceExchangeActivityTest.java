package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 客源兑换 (the home icon grid opens J's ClientSourceExchangeActivity): the customers waiting
 * (WaitExchange) are listed with the user's points; 兑换 sends the order (Exchange), the day's
 * remaining count drops by one, the points by its cost and the lead leaves the list, and the
 * result's 查看客户 opens the lead, now one of the user's orders, in the customer details
 * (CustomerDetail, OrderLogic), whose hub from the 客户 tab works as a seeded order's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientSourceExchangeActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void exchangesAListedCustomer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_lead", "jpass081")).setup().get();
		Intent intent = JcSession.tapIcon(main, 141);
		ClientSourceExchangeActivity activity = Robolectric.buildActivity(ClientSourceExchangeActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_exchange_client);
		final TextView left = (TextView) activity.findViewById(R.id.tv_exchange_client_max_number);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		// j_lead's own points (his figures, store userFigures)
		assertEquals("我的积分  300", ((TextView) activity.findViewById(R.id.tv_own_integral)).getText().toString());
		assertEquals("今天最多还能兑换3名客户", left.getText().toString());
		View row = JcSession.rows(list).getView(0, null, list);
		assertEquals("孙**", ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_client_name, "孙**").findViewById(R.id.bt_exchange));
		JcSession.waitFor(() -> left.getText().toString().contains("2名"));
		assertEquals("今天最多还能兑换2名客户", left.getText().toString());
		final TextView points = (TextView) activity.findViewById(R.id.tv_own_integral);
		JcSession.waitFor(() -> JcSession.count(list) == 3);
		assertEquals("我的积分  200", points.getText().toString());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/exchanges").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		// this user's record (H's test keeps an exchange of the same order under its own user)
		boolean mine = false;
		for (String record : kept.split("\\}")) {
			mine |= record.contains("\"OperSolvivoID\":\"20081\"") && record.contains("\"OrderId\":\"6501\"");
		}
		assertTrue(kept, mine);

		ShadowDialog.getLatestDialog().findViewById(R.id.bt_next_operate).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("6501", detail.getStringExtra("orderId"));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class, detail).setup().get();
		final ListView head = (ListView) hub.findViewById(R.id.lv);
		JcSession.waitFor(() -> JcSession.count(head) > 0
				&& ((TextView) JcSession.rows(head).getView(0, null, head).findViewById(R.id.tv_name)).length() > 0);
		assertTrue("the lead's order did not open: " + ShadowToast.getTextOfLatestToast(), JcSession.count(head) > 0);
		// what the user may do on it (OrderLogic) draws the role's buttons, with no refusal
		final ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		JcSession.waitFor(() -> power.getChildCount() > 0);
		assertNotEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		View owner = JcSession.rows(head).getView(0, null, head);
		assertEquals("孙女士", ((TextView) owner.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("望京花园 | 96.0㎡", ((TextView) owner.findViewById(R.id.tv_site)).getText().toString());

		// her row of his 客户 tab opens a hub as 张先生's (7001): 申请开工 under 更多, 项目收款 with nothing collected
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		JcAddCustomerTest.assertHubAsSeeded(main, (ListView) main.findViewById(R.id.xlv_customer), "孙女士");
	}

	/** That user's 兑换 of the first lead, refused: the screen, with the result dialog showing; his points and exchanges left stay. */
	private static ClientSourceExchangeActivity refused(String user, String password, String points, String left) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login(user, password)).setup().get();
		ClientSourceExchangeActivity activity = Robolectric.buildActivity(ClientSourceExchangeActivity.class, JcSession.tapIcon(main, 141)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_exchange_client);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(points, ((TextView) activity.findViewById(R.id.tv_own_integral)).getText().toString());
		assertEquals(left, ((TextView) activity.findViewById(R.id.tv_exchange_client_max_number)).getText().toString());
		JcSession.rows(list).getView(0, null, list).findViewById(R.id.bt_exchange).performClick();
		JcSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange_result_des) != null);
		assertEquals(points, ((TextView) activity.findViewById(R.id.tv_own_integral)).getText().toString());
		assertEquals(left, ((TextView) activity.findViewById(R.id.tv_exchange_client_max_number)).getText().toString());
		return activity;
	}

	/** The shown result dialog's text. */
	private static String result() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange_result_des)).getText().toString();
	}

	@Test
	public void aLeadCostingMoreThanTheUsersPointsIsRefused() {
		refused("j_lead2", "jpass082", "我的积分  60", "今天最多还能兑换3名客户");
		assertEquals("让我哭一会儿\n积分不足，无法兑换该客户", result());
	}

	/** j_lead3's three exchanges of today: a fourth is refused; his 兑换记录 (我的积分, CostPercent) lists each lead's estate and area under his name. */
	@Test
	public void noExchangeIsLeftAfterTheDaysThree() {
		ClientSourceExchangeActivity activity = refused("j_lead3", "jpass083", "我的积分  200", "今天最多还能兑换0名客户");
		assertEquals("让我哭一会儿\n今天的兑换次数已用完，请明天再来", result());

		HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_next_operate));
		activity.findViewById(R.id.tv_own_integral).performClick();
		MyIntegralActivity integral = Robolectric.buildActivity(MyIntegralActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) integral.findViewById(R.id.xlv_integral_detail);
		// 积分明细: his 500 and the three exchanges' costs
		JcSession.waitFor(() -> JcSession.count(list) == 4);
		integral.findViewById(R.id.tv_exchange_record).performClick();
		JcSession.waitFor(() -> JcSession.count(list) == 3);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < JcSession.count(list); i++) {
			View row = JcSession.rows(list).getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.tv_left)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_right)).getText()).append('|');
		}
		assertEquals("兑换店长三 远洋山水·120m²|兑换店长三 金隅嘉华·88m²|兑换店长三 当代MOMA·135m²|", rows.toString());
	}
}
