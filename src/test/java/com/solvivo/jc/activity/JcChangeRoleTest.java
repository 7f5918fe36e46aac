package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.fragment.HomeFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

/**
 * J's 切换身份 (ChangeRoleActivity; nothing in J starts it, the host opens it with the role names
 * paramStr, types paramInt and the current knowcurrent, as H's PersonFragment does): tapping
 * another role fetches that role's rights (GetAuths), which become the home's list, and the screen
 * closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChangeRoleTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void switchesToTheTappedRole() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts ChangeRoleActivity.
		Intent intent = new Intent(AgentApp.getInstance(), ChangeRoleActivity.class);
		intent.putExtra("paramStr", new ArrayList<String>(Arrays.asList("家装管家", "设计师")));
		intent.putExtra("paramInt", new ArrayList<String>(Arrays.asList("0", "2")));
		intent.putExtra("knowcurrent", 0);
		final ChangeRoleActivity activity = Robolectric.buildActivity(ChangeRoleActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_role);
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("设计师", ((TextView) row.findViewById(R.id.tv_rolename)).getText().toString());

		HomeFragment.sharedAuthList = null;
		HSession.tap(JcSession.row(list, R.id.tv_rolename, "设计师").findViewById(R.id.rl_item));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue("the role was not switched", activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(2, AgentApp.getInstance().getUserInfo2().knowcurrent);
		assertFalse("the new role's rights are not kept", HomeFragment.sharedAuthList.isEmpty());
	}
}
