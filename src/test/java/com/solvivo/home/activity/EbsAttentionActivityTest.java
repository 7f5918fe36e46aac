package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 我的关注: after h_test's login the screen asks the server for the user's followed orders
 * (AttentionOrderList, page 1) and lists them, owner names first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EbsAttentionActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheFollowedOrdersTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login: only CustomersListActivity starts EbsAttentionActivity, and nothing the program reaches opens it.
		EbsAttentionActivity activity = Robolectric
				.buildActivity(EbsAttentionActivity.class, new Intent(app, EbsAttentionActivity.class)).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.xlv);
		long deadline = System.currentTimeMillis() + 10000;
		while (rows(list.getAdapter()) == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, rows(adapter));
		assertEquals("关注业主甲", first(adapter).yzownername);
	}

	private static CustomersListBean.Orderlist first(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CustomersListBean.Orderlist) {
				return (CustomersListBean.Orderlist) adapter.getItem(i);
			}
		}
		return null;
	}

	private static int rows(ListAdapter adapter) {
		int n = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CustomersListBean.Orderlist) {
				n++;
			}
		}
		return n;
	}
}
