package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 关注 in J's EOP customer details (a row of the company's customer list): the order followed there
 * (IsAttention) shows 已关注 when the details are opened again (ORDERINFO's AtState from the caller's
 * followed orders); 已关注 then cancels the follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEopAttentionTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void aFollowedOrderReopensAsFollowed() throws Exception {
		// login -> 客户 -> 张先生's row (order 7001)
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		Intent intent = hub.getIntent();
		TextView follow = (TextView) hub.findViewById(R.id.customer_details_bottom_guanzhu_tv);
		assertEquals("关注", follow.getText().toString());
		HSession.tap(hub.findViewById(R.id.customer_details_bottom_guanzhu_ll));
		JcSession.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已关注", follow.getText().toString());

		hub = open(intent);
		follow = (TextView) hub.findViewById(R.id.customer_details_bottom_guanzhu_tv);
		assertEquals("已关注", follow.getText().toString());
		// the screen takes no second tap within half a second
		Thread.sleep(600);
		hub.findViewById(R.id.customer_details_bottom_guanzhu_ll).performClick();
		JcSession.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", follow.getText().toString());
	}

	/** Opens the details and waits for the order (ORDERINFO). */
	private static EopCustomerDetailsNewActivity open(Intent intent) {
		final EopCustomerDetailsNewActivity hub = Robolectric.buildActivity(EopCustomerDetailsNewActivity.class, intent)
				.setup().get();
		JcSession.waitFor(() -> ((RecyclerView) hub.findViewById(R.id.jrv_follow)).getAdapter() != null);
		return hub;
	}
}
