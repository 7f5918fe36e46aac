package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 抢客户 (the home icon of the right grab_list, a 管家's, opens TakeCustomerActivity): the waiting customers (WaitQiang) are paged one
 * a page with the phone masked; 抢 grabs the shown one (QiangUser), which leaves the server's
 * waiting list and the pager.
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
	public void shownCustomerIsGrabbed() throws Exception {
		// a 管家, whose role holds 抢客户 (grab_list)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_guanjia", "jpass622")).setup().get();
		Intent grab = JcSession.tapIcon(main, 122);
		assertEquals(TakeCustomerActivity.class.getName(), grab.getComponent().getClassName());
		TakeCustomerActivity activity = Robolectric.buildActivity(TakeCustomerActivity.class, grab).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
		JcSession.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		TextView phone = (TextView) pager.getChildAt(0).findViewById(R.id.tv_phone);
		assertEquals("139****0011", phone.getText().toString());

		activity.findViewById(R.id.btn_qiang).performClick();
		JcSession.waitFor(() -> "抢客成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("抢客成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pager.getAdapter().getCount());
		String waiting;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/qiang").openStream()) {
			waiting = new String(in.readAllBytes(), "UTF-8");
		}
		assertFalse(waiting, waiting.contains("9101"));
		// the grab then notifies the owner by chat (SendNoticeTask, about 2 s)
		JcSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
