package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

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

import standin.StandInServer;

/**
 * 我的关注 (the order tab's menu opens EbsAttentionActivity): the followed orders the server
 * answers (AttentionOrderList) are listed by owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EbsAttentionActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheFollowedOrders() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), EbsAttentionActivity.class);
		EbsAttentionActivity activity = Robolectric.buildActivity(EbsAttentionActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		assertEquals("关注业主乙", ((CustomersListBean.Orderlist) JcSession.rows(list).getItem(1)).yzownername);
	}
}
