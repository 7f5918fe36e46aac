package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.login.ui.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * J's 设置 (我的's 设置 opens it): 退出登录 asks for confirmation; confirming
 * tells the chat server (HttpDisconnect), closes the screen and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MsgBoxSettingActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void exitLogsTheUserOut() {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		HSession.tap(main.findViewById(R.id.rl_settingmore));
		final MsgBoxSettingActivity activity = HcLogin.open(MsgBoxSettingActivity.class, HcLogin.next(main));
		HSession.tap(activity.findViewById(R.id.tv_seting_exit));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		assertTrue(confirm.isShowing());
		find(confirm.getWindow().getDecorView(), "退出").performClick();
		JcSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(AgentApp.getInstance()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theAlertAndAutoReplySwitchesStayAsSet() throws Exception {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		HSession.tap(main.findViewById(R.id.rl_settingmore));
		MsgBoxSettingActivity activity = HcLogin.open(MsgBoxSettingActivity.class, HcLogin.next(main));
		HSession.tap(activity.findViewById(R.id.cb_msg_set));
		assertFalse(((CheckBox) activity.findViewById(R.id.cb_msg_set)).isChecked());
		HSession.tap(activity.findViewById(R.id.cb_reply));
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_reply)).isChecked());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		HcLogin.tap(main.findViewById(R.id.rl_settingmore));
		MsgBoxSettingActivity again = HcLogin.open(MsgBoxSettingActivity.class, HcLogin.next(main));
		assertFalse(((CheckBox) again.findViewById(R.id.cb_msg_set)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.ll_detail).getVisibility());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_reply)).isChecked());
	}

	@Test
	public void anAcceptedReplyTextIsWhatTheDialogOffersNext() {
		MainActivity main = JcSession.mine("j_demo", "jpass123");
		HSession.tap(main.findViewById(R.id.rl_settingmore));
		MsgBoxSettingActivity activity = HcLogin.open(MsgBoxSettingActivity.class, HcLogin.next(main));
		HSession.tap(activity.findViewById(R.id.cb_reply));
		HSession.tap(activity.findViewById(R.id.tv_reply));
		Dialog input = ShadowDialog.getLatestDialog();
		JcSession.inputField(input).setText("您好，我现在不在，稍后回复您");
		HSession.tap(find(input.getWindow().getDecorView(), "确定"));
		assertFalse(input.isShowing());

		HSession.tap(activity.findViewById(R.id.tv_reply));
		assertEquals("您好，我现在不在，稍后回复您", JcSession.inputField(ShadowDialog.getLatestDialog()).getText().toString());
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
