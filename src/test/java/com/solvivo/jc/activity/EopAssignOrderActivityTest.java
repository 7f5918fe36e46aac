package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.OrderInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 分派订单 (J's customer details open EopAssignOrderActivity with the order's assign option, its
 * ServicePersons, CompanyList and orderid): each role of the option is a row; a row opens
 * EopAssignStaffActivity for its role and order, and the person chosen there is shown in the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EopAssignOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void roleRowOpensTheStaffScreenAndShowsThePick() {
		JcSession.login();
		OrderInfo.Options assign = new OrderInfo().new Options();
		assign.ExStr = "{\"指派家装顾问\":1,\"指派设计师\":4}";
		Intent intent = new Intent(AgentApp.getInstance(), EopAssignOrderActivity.class);
		intent.putExtra("assign", assign);
		intent.putExtra("orderid", "7006");
		EopAssignOrderActivity activity = Robolectric.buildActivity(EopAssignOrderActivity.class, intent).setup().get();
		ListView roles = (ListView) activity.findViewById(R.id.lv);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, roles.getAdapter().getCount());

		roles.getChildAt(1).findViewById(R.id.lv_rl_item).performClick();
		Intent toStaff = shadowOf(activity).getNextStartedActivity();
		assertEquals(EopAssignStaffActivity.class.getName(), toStaff.getComponent().getClassName());
		assertEquals(3, toStaff.getIntExtra("askType", 0));
		assertEquals("7006", toStaff.getStringExtra("orderid"));
		assertEquals("指派设计师", toStaff.getStringExtra("role"));
		assertEquals(1, toStaff.getIntExtra("position", 0));

		Intent picked = new Intent();
		picked.putExtra("position", 1);
		picked.putExtra("name", "赵设计");
		picked.putExtra("askType", 3);
		picked.putExtra("soufunid", "20002");
		shadowOf(activity).receiveResult(toStaff, 333, picked);
		assertEquals("赵设计", ((TextView) roles.getChildAt(1).findViewById(R.id.tv_personname)).getText().toString());
	}
}
