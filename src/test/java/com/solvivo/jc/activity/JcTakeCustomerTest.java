package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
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

import standin.StandInServer;

/**
 * 抢客户 (the home icon of the right grab_list, a 管家's, opens TakeCustomerActivity): the waiting customers (WaitQiang) are paged one
 * a page with the phone masked and a dot each; 抢 grabs the shown one (QiangUser), which leaves the
 * pager and becomes one of the user's customers: his 客户 tab lists it and its row opens its hub.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcTakeCustomerTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theSecondCustomerIsGrabbedAndJoinsTheCustomerTab() {
		// a 管家, whose role holds 抢客户 (grab_list)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_guanjia", "jpass622")).setup().get();
		Intent grab = JcSession.tapIcon(main, 122);
		assertEquals(TakeCustomerActivity.class.getName(), grab.getComponent().getClassName());
		TakeCustomerActivity activity = Robolectric.buildActivity(TakeCustomerActivity.class, grab).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
		JcSession.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
		final int waiting = pager.getAdapter().getCount();
		assertTrue("fewer than two customers wait", waiting >= 2);
		// a dot for each customer
		assertEquals(waiting, ((ViewGroup) activity.findViewById(R.id.ll_indicator)).getChildCount());
		String phone = ((TextView) pager.getChildAt(0).findViewById(R.id.tv_phone)).getText().toString();
		assertTrue(phone, phone.matches("139\\*{4}001\\d"));

		// swiped to the second customer, who is grabbed
		String name = ((TextView) pager.getChildAt(1).findViewById(R.id.tv_name)).getText().toString();
		pager.setCurrentItem(1);
		HSession.tap(activity.findViewById(R.id.btn_qiang));
		JcSession.waitFor(() -> "抢客成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("抢客成功", ShadowToast.getTextOfLatestToast());
		assertEquals(waiting - 1, pager.getAdapter().getCount());
		// the grab then notifies the owner by chat (SendNoticeTask, about 2 s)
		JcSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// his 客户 tab lists the customer, whose row opens the hub
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		JcSession.waitFor(() -> JcSession.rowOf((ListView) main.findViewById(R.id.xlv_customer), name) >= 0);
		ListView orders = (ListView) main.findViewById(R.id.xlv_customer);
		JcSession.rows(orders).getView(JcSession.rowOf(orders, name), null, orders).performClick();
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView head = (ListView) hub.findViewById(R.id.lv);
		JcSession.waitFor(() -> JcSession.count(head) > 0 && ((ViewGroup) hub.findViewById(R.id.ll_power)).getChildCount() > 0);
		assertEquals(name, ((TextView) JcSession.rows(head).getView(0, null, head).findViewById(R.id.tv_name)).getText().toString());
		// what 张先生's (7001) offers a 管家, 分派订单 too
		assertEquals("分派订单|验收管理|申请装修保|更多|", JcSession.texts(hub.findViewById(R.id.ll_power)));
	}
}
