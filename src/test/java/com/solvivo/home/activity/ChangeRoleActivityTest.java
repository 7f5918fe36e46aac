package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 切换身份, opened from 我的 (PersonFragment) of an account with two roles: tapping another role
 * asks the server for that role's authorities (GetAuths); its cards replace the home cards, its
 * sub-permissions are stored for that role, and the screen closes with RESULT_OK.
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
		// h_oa holds an OA role beside his 管家 role; the login takes the OA role
		MainActivity main = HSession.mine("h_oa", "h_pass864");
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		main.findViewById(R.id.rl_changerole).performClick();
		ChangeRoleActivity activity = HcLogin.open(ChangeRoleActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) activity.findViewById(R.id.lv_role);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("管家", ((TextView) row.findViewById(R.id.tv_rolename)).getText().toString());
		// The 管家 role's rights are stored apart from the OA role's.
		assertFalse(new AuthDBManager(app).getRoleSubAuths().isEmpty());
		app.getUserInfo().knowcurrent = 0;
		assertTrue(new AuthDBManager(app).getRoleSubAuths().isEmpty());
		app.getUserInfo().knowcurrent = 5;

		HomeFragment.sharedAuthList = new ArrayList<AuthDBInfo>();
		row.findViewById(R.id.rl_item).performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(0, app.getUserInfo().knowcurrent);
		// 业主日记, 派单管理 and 抢客户 (客户管理 is the customer tab, not a card)
		List<AuthDBInfo> cards = HomeFragment.sharedAuthList;
		assertEquals(3, cards.size());
		assertEquals(138, cards.get(0).getWindowID());
		assertEquals(6, new AuthDBManager(app).getRoleSubAuths().size());
	}
}
