package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.CustomerDetailsActivity;
import com.solvivo.jc.activity.TakeCustomerActivity;
import com.solvivo.jc.db.AuthDBInfo;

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
 * 抢客户 under H: the 工作台 icon of the right grab_list (window 122, a 管家's) opens J's
 * TakeCustomerActivity; the grabbed customer (QiangUser) becomes his: H's 客户 tab lists it and its
 * row opens the hub; another 管家's 抢 of the same customer, shown to him before, is then refused (被抢走)
 * and drops the customer's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TakeCustomerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void theGrabbedCustomerJoinsTheCustomerTabAndIsRefusedToAnother() {
		// another 管家 sees the same first customer before h_guanjia grabs him
		final TakeCustomerActivity other = grabScreen(HSession.openMain("h_butler", "h_pass085"));
		final ViewPager late = (ViewPager) other.findViewById(R.id.vp);
		MainActivity main = HSession.openMain("h_guanjia", "h_pass622");
		TakeCustomerActivity grab = grabScreen(main);
		final ViewPager pager = (ViewPager) grab.findViewById(R.id.vp);
		String name = ((TextView) pager.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
		assertEquals(name, ((TextView) late.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		HSession.tap(grab.findViewById(R.id.btn_qiang));
		HSession.waitFor(() -> "抢客成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("抢客成功", ShadowToast.getTextOfLatestToast());
		// the grab then notifies the owner by chat (SendNoticeTask, about 2 s)
		HSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
		HSession.waitFor(() -> JcSession.rowOf((ListView) main.findViewById(R.id.xlv_customer), name) >= 0);
		ListView customers = (ListView) main.findViewById(R.id.xlv_customer);
		JcSession.rows(customers).getView(JcSession.rowOf(customers, name), null, customers).performClick();
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView head = (ListView) hub.findViewById(R.id.lv);
		HSession.waitFor(() -> JcSession.count(head) > 0 && ((ViewGroup) hub.findViewById(R.id.ll_power)).getChildCount() > 0);
		assertEquals(name, ((TextView) JcSession.rows(head).getView(0, null, head).findViewById(R.id.tv_name)).getText().toString());
		// what 张先生's (7001) offers a 管家, 分派订单 too
		assertEquals("分派订单|验收管理|申请装修保|更多|", JcSession.texts(hub.findViewById(R.id.ll_power)));

		// the other's 抢 of him: refused (被抢走), his page dropped
		HSession.openMain("h_butler", "h_pass085");
		int shown = late.getAdapter().getCount();
		other.findViewById(R.id.btn_qiang).performClick();
		HSession.waitFor(() -> late.getAdapter().getCount() < shown);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("被抢走"));
		assertEquals(shown - 1, late.getAdapter().getCount());
	}

	/** The 工作台 icon of 抢客户 (window 122) tapped: its screen once the waiting customers show. */
	private static TakeCustomerActivity grabScreen(MainActivity main) {
		HSession.waitFor(() -> ((GridView) main.findViewById(R.id.gv)).getCount() > 0);
		GridView icons = (GridView) main.findViewById(R.id.gv);
		for (int i = 0; i < icons.getCount(); i++) {
			if (((AuthDBInfo) icons.getAdapter().getItem(i)).getWindowID() == 122) {
				icons.performItemClick(icons.getAdapter().getView(i, null, icons), i, i);
			}
		}
		TakeCustomerActivity grab = Robolectric.buildActivity(TakeCustomerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ViewPager pager = (ViewPager) grab.findViewById(R.id.vp);
		HSession.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		return grab;
	}
}
