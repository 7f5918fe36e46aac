package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		// the comments on the logged-in user: 我的's 客户评价
		MainActivity main = HSession.mine("h_test", "h_pass123");
		main.findViewById(R.id.ll_myevaluation).performClick();
		OwnerRecmmentsActivity activity = HcLogin.open(OwnerRecmmentsActivity.class, HcLogin.next(main));
		final ListView list = (ListView) activity.findViewById(R.id.ownerrcmment_lv);
		HSession.waitFor(() -> rows(list) != null);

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
