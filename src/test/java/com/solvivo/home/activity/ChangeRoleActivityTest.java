package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.fragment.HomeFragment;
import com.solvivo.jc.entity.GetAuthsjsonBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 切换身份, opened from the person tab with the user's role names and types: tapping another role
 * asks the server for that role's authorities (GetAuths), whose cards replace the home cards, and
 * the screen closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChangeRoleActivityTest {

	@Test
	public void switchesToTheTappedRole() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.cityname = "北京";
		info.knowcurrent = 0;
		app.setUserInfo(info);

		// As PersonFragment puts them.
		Intent intent = new Intent(app, ChangeRoleActivity.class);
		intent.putExtra("paramStr", new ArrayList<String>(Arrays.asList("家装管家", "设计师")));
		intent.putExtra("paramInt", new ArrayList<String>(Arrays.asList("0", "2")));
		intent.putExtra("knowcurrent", 0);
		ChangeRoleActivity activity = Robolectric.buildActivity(ChangeRoleActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_role);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("设计师", ((TextView) row.findViewById(R.id.tv_rolename)).getText().toString());

		HomeFragment.cardList = new ArrayList<Object>();
		row.findViewById(R.id.rl_item).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(2, app.getUserInfo().knowcurrent);
		assertEquals(5, HomeFragment.cardList.size());
		assertEquals("potentialclient", ((GetAuthsjsonBean.Auths) HomeFragment.cardList.get(0)).name);
	}
}
