package com.solvivo.jc.recommend.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 潜客管理 (the home icon grid opens LeadManagementActivity): the company's potential customers the
 * server answers (CompanyPotentialCusList) are counted and listed by name, source and estate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class LeadManagementActivityTest {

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
	public void listsTheServersLeads() {
		// j_demo (店长) taps 潜客管理 (window 145, right pc_management)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		Intent icon = JcSession.tapIcon(main, 145);
		assertNotNull("no 潜客管理 icon", icon);
		LeadManagementActivity activity = Robolectric.buildActivity(LeadManagementActivity.class, icon).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
		JcSession.waitFor(() -> list.getAdapter().getItemCount() >= 2);
		assertEquals(activity.getResources().getString(R.string.customernum, 2),
				((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
		RecyclerView.Adapter adapter = list.getAdapter();
		assertEquals(2, adapter.getItemCount());
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
		adapter.onBindViewHolder(holder, 1);
		assertEquals("冯女士", ((TextView) ((android.view.ViewGroup) holder.itemView).getChildAt(0)).getText().toString());
	}
}
