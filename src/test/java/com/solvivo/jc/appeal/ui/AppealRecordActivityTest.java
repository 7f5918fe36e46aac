package com.solvivo.jc.appeal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 申诉记录: CheckAppealActivity (opened with orderId and appealId) loads the appeal (AppealDetail);
 * 查看申诉记录 hands it to AppealRecordActivity, which lists the appeal's logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AppealRecordActivityTest {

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
	public void listsTheAppealsLogs() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), CheckAppealActivity.class);
		intent.putExtra("orderId", "7001");
		intent.putExtra("appealId", "8101");
		final CheckAppealActivity check = Robolectric.buildActivity(CheckAppealActivity.class, intent).setup().get();
		final TextView state = (TextView) check.findViewById(R.id.tv_stateName);
		JcSession.waitFor(() -> "处理中".equals(state.getText().toString()));
		HSession.tap(check.findViewById(R.id.rl_AppealRecord));
		Intent toRecord = shadowOf(check).getNextStartedActivity();
		assertEquals(AppealRecordActivity.class.getName(), toRecord.getComponent().getClassName());

		AppealRecordActivity record = Robolectric.buildActivity(AppealRecordActivity.class, toRecord).setup().get();
		RecyclerView list = (RecyclerView) record.findViewById(R.id.recyclerview);
		RecyclerView.Adapter adapter = list.getAdapter();
		assertEquals(2, adapter.getItemCount());
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
		adapter.onBindViewHolder(holder, 1);
		assertEquals("已联系业主核实", ((TextView) ((ViewGroup) holder.itemView).getChildAt(2)).getText().toString());

		// another order's appeal is its own
		Intent other = new Intent(AgentApp.getInstance(), CheckAppealActivity.class);
		other.putExtra("orderId", "7002");
		other.putExtra("appealId", "8102");
		final TextView otherState = (TextView) Robolectric.buildActivity(CheckAppealActivity.class, other).setup().get()
				.findViewById(R.id.tv_stateName);
		JcSession.waitFor(() -> otherState.getText().length() > 0);
		assertEquals("已驳回", otherState.getText().toString());
	}
}
