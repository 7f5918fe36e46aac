package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The personal centre of a steward who takes orders (usertype 1): the order-taking state comes
 * from the server (BusinessState) and is shown with its text; pausing with the switch is sent
 * (SwitchingState) and the server then keeps the paused state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PersonCenterActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void showsTheOrderTakingStateAndSendsAPause() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().setLoginState("h_test", "h_pass123", true);
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		user.soufunname = "h_test";
		user.realname = "测试管家";
		user.soufunmobile = "13800000001";
		user.rolename = "管家";
		user.usertype = "1";
		app.setUserInfo(user);

		ActivityController<PersonCenterActivity> controller = Robolectric.buildActivity(PersonCenterActivity.class,
				new Intent(app, PersonCenterActivity.class)).setup();
		PersonCenterActivity activity = controller.get();
		try {
			final TextView desc = (TextView) activity.findViewById(R.id.tv_person_desc);
			final TextView remind = (TextView) activity.findViewById(R.id.tv_pause_remind);
			CheckBox pause = (CheckBox) activity.findViewById(R.id.switch_button);
			HSession.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return desc.getText().length() > 0;
				}
			});
			assertEquals("当前正常接单中", desc.getText().toString());
			assertEquals("暂停接单后示例网将不再为您派单", remind.getText().toString());
			assertEquals("测试管家", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
			assertFalse(pause.isChecked());

			pause.performClick();
			HSession.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "接单状态已更新".equals(desc.getText().toString());
				}
			});
			assertEquals("接单状态已更新", desc.getText().toString());
			assertTrue(pause.isChecked());
			String kept;
			try (InputStream in = new URL(base + "/standin/store/businessstate").openStream()) {
				kept = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
			assertTrue(kept, kept.contains("\"state\":\"0\""));
		} finally {
			// WaveView's 10 ms timer stops only with the screen.
			controller.pause().stop().destroy();
		}
	}
}
