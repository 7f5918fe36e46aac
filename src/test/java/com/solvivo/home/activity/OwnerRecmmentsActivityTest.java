package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 业主评价 (the person tab's 客户评价 opens it): the owners' comments the server answers
 * (PersonCommentList) are listed with the owner's name and text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OwnerRecmmentsActivityTest {

	@Test
	public void listsTheServersComments() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// the comments on the logged-in user
		HSession.login();

		Intent intent = new Intent(app, OwnerRecmmentsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		OwnerRecmmentsActivity activity = Robolectric.buildActivity(OwnerRecmmentsActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.ownerrcmment_lv);
		long deadline = System.currentTimeMillis() + 10000;
		while (rows(list) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		ListAdapter rows = rows(list);
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, new FrameLayout(activity));
		assertEquals("周女士", ((TextView) row.findViewById(R.id.tv_owner_name)).getText().toString());
		assertEquals("安装很及时，师傅很专业", ((TextView) row.findViewById(R.id.tv_owner_content)).getText().toString());
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null || adapter.getCount() == 0 ? null : adapter;
	}
}
