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
 * row opens the hub.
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
	public void theGrabbedCustomerJoinsTheCustomerTab() {
		MainActivity main = HSession.openMain("h_guanjia", "h_pass622");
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
		String name = ((TextView) pager.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
		grab.findViewById(R.id.btn_qiang).performClick();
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
		assertTrue(((ViewGroup) hub.findViewById(R.id.ll_power)).getChildCount() > 0);
	}
}
