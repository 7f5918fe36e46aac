package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.manager.AuthDBManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 派单管理 (the home icon 137 opens it): with the assign-order right that may hand orders to a
 * design team, the 待派订单 tab lists the task orders from the server (NewTaskOrder), and a row opens
 * DistributeDesignGroupActivity with the row's orderId.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SendOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheWaitingOrdersAndOpensTheDesignTeamChoice() {
		JcSession.login();
		// The assign-order sub-permission with the 分配设计团队 option (value 6).
		RoleSubAuthDBInfo assign = new RoleSubAuthDBInfo();
		assign.setSoufunid("20002");
		assign.setType(0);
		assign.setCONSTCODE("assignorder");
		assign.setAuthName("派单管理");
		assign.setExStr("{\"分配设计团队\":\"6\"}");
		List<RoleSubAuthDBInfo> auths = new ArrayList<RoleSubAuthDBInfo>();
		auths.add(assign);
		new AuthDBManager(AgentApp.getInstance()).saveRoleSubAuths(auths);

		Intent intent = new Intent(AgentApp.getInstance(), SendOrderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SendOrderActivity activity = Robolectric.buildActivity(SendOrderActivity.class, intent).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_list);
		JcSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(2, list.getAdapter().getItemCount()); // one order and the footer
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("家装顾问-周顾问", ((TextView) row.findViewById(R.id.share_order_consultant)).getText().toString());

		HSession.tap(row);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DistributeDesignGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7801", next.getStringExtra("orderId"));
	}
}
