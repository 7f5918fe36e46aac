package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.appeal.ui.CheckAppealActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 查找申诉 (MyAppealListActivity's search opens SearchMyAppealActivity with "current"): the typed
 * keyword is searched in the server's complaints (ComplaintList, KeyWord) and only the matching
 * one is listed; its row opens the appeal (CheckAppealActivity) with the order and appeal ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSearchMyAppealTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void keywordListsTheMatchingAppeal() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), SearchMyAppealActivity.class);
		intent.putExtra("current", -1);
		SearchMyAppealActivity activity = Robolectric.buildActivity(SearchMyAppealActivity.class, intent).setup().get();
		HSession.tap(activity.findViewById(R.id.tv_search));
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_search)).setText("钱女士");
		activity.findViewById(R.id.tv_search).performClick();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_recyclerview);
		JcSession.waitFor(() -> list.getAdapter().getItemCount() > 1);
		assertEquals(2, list.getAdapter().getItemCount());
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
		adapter.onBindViewHolder(holder, 0);
		assertEquals("钱女士", ((TextView) holder.itemView.findViewById(R.id.tv_myappeal_personname)).getText().toString());

		holder.itemView.findViewById(R.id.ll_container).performClick();
		Intent appeal = shadowOf(activity).getNextStartedActivity();
		assertEquals(CheckAppealActivity.class.getName(), appeal.getComponent().getClassName());
		assertEquals("7001", appeal.getStringExtra("orderId"));   // what CheckAppealActivity reads
		assertEquals("8101", appeal.getStringExtra("appealId"));
	}
}
