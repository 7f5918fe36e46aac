package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 业主日记's other lists, picked from the title's menu: the owners' complaints (投诉建议,
 * ComplaintLogList) and repair requests (售后维修, RepairLogList) about the logged-in user's orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OwnerDiaryListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Picks the list from the title's menu; returns its only row's content. */
	private static String pick(OwnerDiaryListActivity activity, String title) {
		activity.findViewById(R.id.ll_diary_header_middle).performClick();
		ListView options = (ListView) shadowOf(AgentApp.getInstance()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popiml);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View option = options.getAdapter().getView(i, null, options);
			if (title.equals(text(option))) {
				option.findViewById(R.id.ll_cuspop).performClick();
			}
		}
		final ListView list = (ListView) activity.findViewById(R.id.xlv_diary_list);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(activity));
		return ((TextView) row.findViewById(R.id.tv_diary_content)).getText().toString();
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void listsTheComplaintsAndRepairsOfTheUsersOrders() {
		HSession.login();
		// Opened by Intent after the login: nothing in the program starts OwnerDiaryListActivity.
		OwnerDiaryListActivity activity = Robolectric.buildActivity(OwnerDiaryListActivity.class,
				new Intent(AgentApp.getInstance(), OwnerDiaryListActivity.class)).setup().get();
		assertEquals("工人迟到两小时", pick(activity, "投诉建议"));
		assertEquals("卫生间漏水", pick(activity, "售后维修"));
	}
}
