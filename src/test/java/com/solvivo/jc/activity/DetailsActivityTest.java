package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.FollowList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 跟进详情 (J's FollowDetailsActivity opens DetailsActivity with orderid, FollowList, type): a 报事
 * follow-up's comments (ComplaintLogDiscussList) are listed under it, and a comment sent
 * (ComplaintLogDiscussAdd) is kept by the server with the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheCommentsAndSendsOne() throws Exception {
		JcSession.login();
		FollowList follow = new FollowList();
		follow.followstateid = 100010;
		follow.oplog = "5301";
		follow.followstatename = "报事";
		follow.opername = "zheng";
		follow.content = "报事内容";
		follow.createtime = "2026-12-10 08:00:00";
		Intent intent = new Intent(AgentApp.getInstance(), DetailsActivity.class);
		intent.putExtra("orderid", "8802");
		intent.putExtra("FollowList", follow);
		intent.putExtra("type", "报事");
		final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_details);
		// the follow-up's head row, then its comment
		JcSession.waitFor(() -> count(list) >= 2);
		assertEquals(2, count(list));
		View row = list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, new FrameLayout(activity));
		assertEquals("墙面开裂了，请尽快处理", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

		((EditText) activity.findViewById(R.id.details_et)).setText("已安排师傅上门");
		HSession.tap(activity.findViewById(R.id.details_btn_ok));
		// this order's own comment: H's DetailsActivityTest keeps the same words under its order
		JcSession.waitFor(() -> {
			try (InputStream in = new URL(StandInServer.start() + "/standin/store/complaint_discuss").openStream()) {
				JSONArray kept = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
				for (int i = 0; i < kept.length(); i++) {
					JSONObject comment = kept.getJSONObject(i);
					if ("8802".equals(comment.optString("OrderID")) && "已安排师傅上门".equals(comment.optString("content"))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
