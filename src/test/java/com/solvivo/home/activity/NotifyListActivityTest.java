package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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

/** 通知 (NotifyListActivity; nothing in H starts it): the logged-in user's notices (NoticeList). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NotifyListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheUsersNotices() {
		HSession.login();
		// Opened by Intent after the login: nothing in the program starts NotifyListActivity.
		NotifyListActivity activity = Robolectric.buildActivity(NotifyListActivity.class,
				new Intent(AgentApp.getInstance(), NotifyListActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_notifylistview);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(activity));
		assertEquals("水电验收通知", ((TextView) row.findViewById(R.id.tv_notify_title)).getText().toString());
	}
}
