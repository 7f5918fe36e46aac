package com.solvivo.jc.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solvivo.jc.JcSession.texts;

import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.home.activity.EbsMyFeedBackActivity;
import com.solvivo.home.activity.FeedBackActivity;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's own feedback: 我的 → 问题反馈 (H's FeedBackActivity) → 我的反馈 (H's EbsMyFeedBackActivity, under J's
 * Application): the 已处理 tab asks the server for the handled feedback only (FeedbacksList feedbackstatus 3)
 * and lists it with its answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEbsMyFeedBackTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theHandledTabListsTheHandledFeedback() {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		HSession.tap(main.findViewById(R.id.rl_feedback));
		FeedBackActivity types = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		types.findViewById(R.id.ll_header_right).performClick();
		EbsMyFeedBackActivity activity = Robolectric.buildActivity(EbsMyFeedBackActivity.class,
				shadowOf(types).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_feedback);
		JcSession.waitFor(() -> rows(list).length() > 0);
		activity.findViewById(R.id.btn_dealed).performClick();
		JcSession.waitFor(() -> rows(list).contains("已处理"));
		String rows = rows(list);
		assertTrue(rows, rows.contains("订单金额修改后管家端仍显示旧金额，请核实处理"));
		assertFalse(rows, rows.contains("待处理") || rows.contains("处理中"));
	}

	/** The texts of the list's feedback rows. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(texts(adapter.getView(i, null, new FrameLayout(list.getContext()))));
		}
		return sb.toString();
	}
}
