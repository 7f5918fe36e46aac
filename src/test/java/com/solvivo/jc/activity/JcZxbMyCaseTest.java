package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
 * 我的案例 (home icon 147 opens ZXBMyCaseActivity): the user's cases that the server answers
 * (CaseSearchForNewzxb, XML &lt;case&gt; items) are listed by name and number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcZxbMyCaseTest {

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
	public void listsTheUsersCases() {
		// j_cases (设计师) taps 我的案例 (window 147, right my_cases)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_cases", "jpass115")).setup().get();
		Intent icon = JcSession.tapIcon(main, 147);
		assertNotNull("no 我的案例 icon", icon);
		ZXBMyCaseActivity activity = Robolectric.buildActivity(ZXBMyCaseActivity.class, icon).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_case_recyclerview);
		JcSession.waitFor(() -> list.getAdapter().getItemCount() > 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
		adapter.onBindViewHolder(holder, 0);
		assertEquals("测试花园现代简约", ((TextView) holder.itemView.findViewById(R.id.my_case_loupan_name_tv)).getText().toString());
		assertEquals("编号:4401", ((TextView) holder.itemView.findViewById(R.id.my_case_no_tv)).getText().toString());
	}
}
