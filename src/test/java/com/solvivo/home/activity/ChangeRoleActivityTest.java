package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.db.AuthDBInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 切换身份, opened from 我的 (PersonFragment) of an account with two roles: tapping the other role
 * asks the server for that role's authorities (GetAuths) and closes the screen; the main screen comes
 * back on 我的 of that role (its identity) and its 工作台 offers that role's entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChangeRoleActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}


	@Test
	public void switchesToTheTappedRole() throws Exception {
		StandInServer.start();
		// h_oa holds an OA role (城市经理) beside his 管家 role; the login takes the OA role
		MainActivity main = HSession.mine("h_oa", "h_pass864");
		assertEquals("城市经理", ((TextView) main.findViewById(R.id.tv_identity)).getText().toString());
		HSession.tap(main.findViewById(R.id.rl_changerole));
		Intent opened = shadowOf(main).getNextStartedActivity();
		ChangeRoleActivity activity = HcLogin.open(ChangeRoleActivity.class, opened);
		ListView list = (ListView) activity.findViewById(R.id.lv_role);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("管家", ((TextView) row.findViewById(R.id.tv_rolename)).getText().toString());
		row.findViewById(R.id.rl_item).performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		shadowOf(main).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// back on 我的, now of the 管家 role
		assertEquals("管家", ((TextView) main.findViewById(R.id.tv_identity)).getText().toString());
		// 工作台: 业主日记, 派单管理 and 抢客户 (客户管理 is the customer tab, not a card)
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0).performClick();
		HSession.waitFor(() -> ((ViewPager) main.findViewById(R.id.vp_icon)).getAdapter() != null && main.findViewById(R.id.gv) != null);
		GridView icons = (GridView) main.findViewById(R.id.gv);
		assertEquals(3, icons.getAdapter().getCount());
		assertEquals(138, ((AuthDBInfo) icons.getAdapter().getItem(0)).getWindowID());
	}
}
