package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmetro.homecloud.entity.FollowDetail;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 跟进详情, opened from the customer detail with the order's id: the screen asks the server
 * (FollowDetail, page 1) for the order's follow-ups and lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FollowDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheFollowUpsTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		assertEquals("[已上门量房, 方案初稿完成]", follows(app, "6201"));
		// each order its own follow-ups
		assertEquals("[今日开工]", follows(app, "7002"));
	}

	private static String follows(AgentApp app, String orderId) throws Exception {
		// As EopCustomerDetailsActivity builds it.
		Intent intent = new Intent(app, FollowDetailsActivity.class);
		intent.putExtra("orderid", orderId);
		FollowDetailsActivity activity = Robolectric.buildActivity(FollowDetailsActivity.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.xlv);
		List<String> contents = new ArrayList<String>();
		long deadline = System.currentTimeMillis() + 10000;
		while (contents.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof FollowDetail.FollowList) {
					contents.add(((FollowDetail.FollowList) adapter.getItem(i)).content);
				}
			}
		}
		return contents.toString();
	}
}
