package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		HSession.tap(main.findViewById(R.id.ll_myevaluation));
		OwnerRecmmentsActivity activity = HcLogin.open(OwnerRecmmentsActivity.class, HcLogin.next(main));
		final ListView list = (ListView) activity.findViewById(R.id.ownerrcmment_lv);
		HSession.waitFor(() -> rows(list) != null);

		ListAdapter rows = rows(list);
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, new FrameLayout(activity));
		assertEquals("周女士", ((TextView) row.findViewById(R.id.tv_owner_name)).getText().toString());
		assertEquals("安装很及时，师傅很专业", ((TextView) row.findViewById(R.id.tv_owner_content)).getText().toString());
	}

	/** A user no owner has commented on (h_lead): 暂无评价 stands below the header, whose 返回 still closes the screen. */
	@Test
	public void noCommentShowsItsWordBelowTheHeader() throws Exception {
		StandInServer.start();
		MainActivity main = HSession.mine("h_lead", "h_pass081");
		HSession.tap(main.findViewById(R.id.ll_myevaluation));
		OwnerRecmmentsActivity activity = HcLogin.open(OwnerRecmmentsActivity.class, HcLogin.next(main));
		TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
		HSession.waitFor(() -> tip.isShown() && "暂无评价".equals(tip.getText().toString()));
		View header = activity.findViewById(R.id.header_bar);
		int[] page = new int[2], bar = new int[2];
		activity.findViewById(R.id.rl_load).getLocationInWindow(page);
		header.getLocationInWindow(bar);
		assertTrue("the page at " + page[1] + " covers the header to " + (bar[1] + header.getHeight()), page[1] >= bar[1] + header.getHeight());
		HSession.tap(activity.findViewById(R.id.ll_header_left));
		assertTrue(activity.isFinishing());
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null || adapter.getCount() == 0 ? null : adapter;
	}
}
