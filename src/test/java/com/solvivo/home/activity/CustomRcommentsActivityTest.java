package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 评价我的 (PersonCenterActivityNew): the owners' comments on the logged-in user that await a reply
 * (GetCommentNoReplyList); a reply to one (ReplyCommentActivity, AddReplyComment) moves it to 我的回复
 * (MyReply) with the reply's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomRcommentsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, new FrameLayout(list.getContext()));
	}

	@Test
	public void aReplyMovesTheCommentToMyReplies() {
		HSession.login();
		// Opened by Intent after the login: only PersonCenterActivityNew starts CustomRcommentsActivity, and nothing the program reaches opens it.
		final CustomRcommentsActivity activity = Robolectric.buildActivity(CustomRcommentsActivity.class,
				new Intent(AgentApp.getInstance(), CustomRcommentsActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.clientrcmment_lv);
		HSession.waitFor(() -> rows(list) == 1);
		assertEquals(1, rows(list));
		View pending = row(list, 0);
		assertEquals("设计方案很满意", ((TextView) pending.findViewById(R.id.tv_ping_content)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_ping_content, "设计方案很满意").findViewById(R.id.tv_click));
		Intent replyIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals("c-9011", replyIntent.getStringExtra("commentid"));
		final ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, replyIntent).setup().get();
		((EditText) reply.findViewById(R.id.et_text)).setText("感谢认可");
		reply.findViewById(R.id.ll_header_right).performClick();
		HSession.waitFor(() -> reply.isFinishing());
		shadowOf(activity).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());

		HSession.waitFor(() -> rows(list) == 2);
		assertEquals(2, rows(list));
		assertEquals("感谢认可", ((TextView) row(list, 0).findViewById(R.id.tv_myreply_content)).getText().toString());
	}
}
