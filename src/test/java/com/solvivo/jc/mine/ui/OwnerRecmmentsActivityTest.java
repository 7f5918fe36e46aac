package com.solvivo.jc.mine.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 业主评价 (PersonFragment opens OwnerRecmmentsActivity): the owners' comments the server answers
 * (PersonCommentList) are listed with the owner's name and text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OwnerRecmmentsActivityTest {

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
	public void listsTheServersComments() {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		HSession.tap(main.findViewById(R.id.ll_myevaluation));
		OwnerRecmmentsActivity activity = HcLogin.open(OwnerRecmmentsActivity.class, HcLogin.next(main));
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
		// the rows and the footer
		JcSession.waitFor(() -> list.getAdapter().getItemCount() > 1);
		assertEquals(3, list.getAdapter().getItemCount());
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
		adapter.onBindViewHolder(holder, 0);
		ViewGroup row = (ViewGroup) holder.itemView;
		assertEquals("周女士", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("安装很及时，师傅很专业", ((TextView) row.getChildAt(2)).getText().toString());
	}
}
