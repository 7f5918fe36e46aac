package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.JcSession;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * 消息盒子设置's 退出登录: the exit asks for confirmation; confirming tells the chat server
 * (HttpDisconnect), logs the user out and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MsgBoxSettingActivityTest {

	@Test
	public void exitLogsTheUserOut() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.soufunname = "h_test";
		app.setUserInfo(info);

		MsgBoxSettingActivity activity = Robolectric.buildActivity(MsgBoxSettingActivity.class,
				new Intent(app, MsgBoxSettingActivity.class)).setup().get();
		activity.findViewById(R.id.tv_seting_exit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		assertTrue(confirm.isShowing());
		Button exit = JcSession.findButton(confirm.getWindow().getDecorView(), "退出");
		exit.performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login state is cleared half a second later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(app.getLoginManager().isLoggedIn());
	}
}
