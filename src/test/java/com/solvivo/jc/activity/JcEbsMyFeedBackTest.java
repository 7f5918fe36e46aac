package com.solvivo.jc.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solvivo.jc.JcSession.texts;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvivo.home.R;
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
 * J's own feedback (我的反馈): the 已处理 tab asks the server for the handled feedback only
 * (FeedbacksList feedbackstatus 3) and lists it with its answer.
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
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), EbsMyFeedBackActivity.class);
		EbsMyFeedBackActivity activity = Robolectric.buildActivity(EbsMyFeedBackActivity.class, intent).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list);
		JcSession.waitFor(() -> rows(list).length() > 0);
		activity.findViewById(R.id.btn_dealed).performClick();
		JcSession.waitFor(() -> rows(list).contains("已处理"));
		String rows = rows(list);
		assertTrue(rows, rows.contains("订单金额修改后管家端仍显示旧金额，请核实处理"));
		assertFalse(rows, rows.contains("待处理") || rows.contains("处理中"));
	}

	/** The texts of the list's feedback rows. */
	private static String rows(RecyclerView list) {
		StringBuilder sb = new StringBuilder();
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			View status = holder.itemView.findViewById(R.id.tv_states);
			if (status != null) {
				sb.append(texts(holder.itemView));
			}
		}
		return sb.toString();
	}
}
