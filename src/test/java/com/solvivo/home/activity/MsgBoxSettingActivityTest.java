package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * 设置 (我的's 设置更多 opens it)'s 退出登录: the exit asks for confirmation; confirming tells the chat server
 * (HttpDisconnect), logs the user out and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MsgBoxSettingActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void exitLogsTheUserOut() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		MainActivity main = HSession.mine("h_test", "h_pass123");
		HSession.tap(main.findViewById(R.id.rl_settingmore));
		MsgBoxSettingActivity activity = HcLogin.open(MsgBoxSettingActivity.class, shadowOf(main).getNextStartedActivity());
		HSession.tap(activity.findViewById(R.id.tv_seting_exit));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		assertTrue(confirm.isShowing());
		Button exit = JcSession.findButton(confirm.getWindow().getDecorView(), "退出");
		exit.performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login state is cleared half a second later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(app.getLoginManager().isLoggedIn());
	}

	@Test
	public void theAlertAndAutoReplySwitchesStayAsSet() throws Exception {
		StandInServer.start();
		MainActivity main = HSession.mine("h_test", "h_pass123");
		HSession.tap(main.findViewById(R.id.rl_settingmore));
		MsgBoxSettingActivity activity = HcLogin.open(MsgBoxSettingActivity.class, shadowOf(main).getNextStartedActivity());
		HSession.tap(activity.findViewById(R.id.cb_msg_set));
		assertFalse(((CheckBox) activity.findViewById(R.id.cb_msg_set)).isChecked());
		HSession.tap(activity.findViewById(R.id.cb_reply));
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_reply)).isChecked());
		HSession.tap(activity.findViewById(R.id.ll_header_left));
		assertTrue(activity.isFinishing());

		HcLogin.tap(main.findViewById(R.id.rl_settingmore));
		MsgBoxSettingActivity again = HcLogin.open(MsgBoxSettingActivity.class, shadowOf(main).getNextStartedActivity());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_msg_set)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.ll_detail).getVisibility());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_reply)).isChecked());
	}

	@Test
	public void anAcceptedReplyTextIsWhatTheDialogOffersNext() throws Exception {
		StandInServer.start();
		MainActivity main = HSession.mine("h_test", "h_pass123");
		HSession.tap(main.findViewById(R.id.rl_settingmore));
		MsgBoxSettingActivity activity = HcLogin.open(MsgBoxSettingActivity.class, shadowOf(main).getNextStartedActivity());
		HSession.tap(activity.findViewById(R.id.cb_reply));
		HSession.tap(activity.findViewById(R.id.tv_reply));
		Dialog input = ShadowDialog.getLatestDialog();
		JcSession.inputField(input).setText("您好，我现在不在，稍后回复您");
		HSession.tap(JcSession.findButton(input.getWindow().getDecorView(), "确定"));
		assertFalse(input.isShowing());

		HSession.tap(activity.findViewById(R.id.tv_reply));
		assertEquals("您好，我现在不在，稍后回复您", JcSession.inputField(ShadowDialog.getLatestDialog()).getText().toString());
	}
}
