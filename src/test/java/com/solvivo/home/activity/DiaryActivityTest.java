package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmetro.homecloud.entity.FollowComment;
import com.pelmetro.homecloud.entity.FollowDetail;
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
 * 单条日记 as a follow row of CustomerDetailsActivity opens it (orderid, FollowList, estatename):
 * the follow-up's comments are loaded from the server (FollowComment) and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DiaryActivityTest {

	private static boolean hasComment(ListView list, String content) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof FollowComment.FollowCommentItem
					&& content.equals(((FollowComment.FollowCommentItem) row).content)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listsTheFollowUpsComments() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		FollowDetail.FollowList follow = new FollowDetail().new FollowList();
		follow.followid = 8103;
		follow.content = "水电改造完成";
		Intent intent = new Intent();
		intent.setClass(app, DiaryActivity.class);
		intent.putExtra("orderid", "7002");
		intent.putExtra("FollowList", follow);
		intent.putExtra("estatename", "金地花园");
		DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();

		ListView comments = (ListView) diary.findViewById(R.id.xlv_signle);
		long deadline = System.currentTimeMillis() + 10000;
		while (!hasComment(comments, "辛苦了") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the follow-up's comment is not listed", hasComment(comments, "辛苦了"));
	}
}
