package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.entity.FollowDetail;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A 报事 follow-up's details, opened from FollowDetailsActivity's row: the follow-up's comments
 * (ComplaintLogDiscussList) are listed under it, and a comment sent (ComplaintLogDiscussAdd) is
 * kept by the server and shows in the reloaded list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheCommentsAndSendsOne() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		app.setUserInfo(info);

		// As FollowDetailsActivity puts it for a confirmation (报事) follow-up.
		FollowDetail.FollowList follow = new FollowDetail().new FollowList();
		follow.followstateid = 100010;
		follow.oplog = "5302";
		follow.followstatename = "报事";
		follow.opername = "zheng";
		follow.content = "报事内容";
		follow.createtime = "2026-12-10 08:00:00";
		Intent intent = new Intent(app, DetailsActivity.class);
		intent.putExtra("orderid", "8801");
		intent.putExtra("FollowList", follow);
		intent.putExtra("type", "报事");
		intent.putExtra("statusname", "处理中");
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_details);
		waitFor(list, 2);
		// The follow-up's head row, then its one comment.
		assertEquals(2, count(list));
		assertEquals("墙面开裂了，请尽快处理", text(row(activity, list, 1), R.id.tv_content));
		assertEquals("业主: 郑先生", text(row(activity, list, 1), R.id.tv_name));

		((EditText) activity.findViewById(R.id.details_et)).setText("已安排师傅上门");
		activity.findViewById(R.id.details_btn_ok).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		String kept = "";
		while (!kept.contains("已安排师傅上门") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			kept = read(base + "/standin/store/complaint_discuss");
		}
		assertTrue(kept, kept.contains("8801"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor(list, 3);
		assertEquals(3, count(list));
		assertEquals("已安排师傅上门", text(row(activity, list, 2), R.id.tv_content));
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(DetailsActivity activity, ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, new FrameLayout(activity));
	}

	private static void waitFor(ListView list, int rows) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (count(list) < rows && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
