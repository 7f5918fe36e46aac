package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 问题反馈 (from the person tab): a type from the list opens the form with that type, the form
 * posts the type's code and the description as SubmitFeedback and closes; a description under 20
 * characters is refused. 我的反馈 lists the feedbacks of a status tab from FeedbacksList with their
 * replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FeedBackActivityTest {
	private String base;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		base = StandInServer.start();
	}

	/** h_test's login, 我的, then its 问题反馈 row. */
	private static FeedBackActivity openList() {
		MainActivity main = HSession.mine("h_test", "h_pass123");
		main.findViewById(R.id.rl_feedback).performClick();
		return Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private IssueCommitActivity openFormFromTheList() {
		FeedBackActivity list = openList();
		ListView types = (ListView) list.findViewById(R.id.lv_feed_back);
		types.performItemClick(types.getChildAt(2), 2, 2);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(IssueCommitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("报价问题", next.getStringExtra("name"));
		return Robolectric.buildActivity(IssueCommitActivity.class, next).setup().get();
	}

	@Test
	public void aTypesFormRefusesAShortDescriptionAndPostsTheFeedback() throws Exception {
		final IssueCommitActivity form = openFormFromTheList();
		assertEquals("报价问题", ((TextView) form.findViewById(R.id.tv_issuedescription)).getText().toString());
		((EditText) form.findViewById(R.id.et_issuedetails)).setText("报价不对");
		HSession.tap(form.findViewById(R.id.btn_issue_commit));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(form.isFinishing());
		assertEquals("内容不得少于20个字", ShadowToast.getTextOfLatestToast());
		assertFalse(read(base + "/standin/store/hFeedback").contains("报价不对"));

		((EditText) form.findViewById(R.id.et_issuedetails)).setText("报价单里的瓷砖单价和合同不一致，请核对一下谢谢");
		form.findViewById(R.id.btn_issue_commit).performClick();
		HSession.waitFor(form::isFinishing);

		assertTrue(form.isFinishing());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		String stored = read(base + "/standin/store/hFeedback");
		// 报价问题 is the fourth of the form's types.
		assertTrue(stored, stored.contains("\"questiontypeid\":\"4\"") && stored.contains("瓷砖单价和合同不一致"));
	}

	@Test
	public void myFeedbacksListsATabsFeedbacksWithReplies() throws Exception {
		FeedBackActivity types = openList();
		HSession.tap(types.findViewById(R.id.ll_header_right));
		EbsMyFeedBackActivity mine = Robolectric.buildActivity(EbsMyFeedBackActivity.class,
				shadowOf(types).getNextStartedActivity()).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.xlv_feedback);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		HSession.waitFor(() -> rows.getCount() >= 2);
		assertTrue(rows.getCount() >= 2);

		mine.findViewById(R.id.btn_dealed).performClick();
		assertEquals(0, rows.getCount());
		HSession.waitFor(() -> rows.getCount() > 0);
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, new FrameLayout(mine));
		assertEquals("已处理", ((TextView) row.findViewById(R.id.tv_states)).getText().toString());
		assertEquals("订单修改", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
		ListView replies = (ListView) row.findViewById(R.id.lv_reply);
		View reply = replies.getAdapter().getView(0, null, new FrameLayout(mine));
		assertEquals("客服 客服小赵 ", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已为您更新金额", ((TextView) reply.findViewById(R.id.tv_content)).getText().toString());
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
