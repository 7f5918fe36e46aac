package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.login.ui.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's password reset, opened from the login screen's "forgot password": the code is requested from
 * the stand-in server, and the reset is sent with it: the login then takes the new password; a wrong
 * code is refused with the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ResetPasswordTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Opens the reset screen the way the login screen does. */
	private static ResetPasswordActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("login did not open the reset screen", next);
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
	}

	/** Waits on the main looper until a toast with this text shows; fails after 10 s without it. */
	private static void waitForToast(String text) {
		JcSession.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void submit(ResetPasswordActivity activity, String code) {
		((EditText) activity.findViewById(R.id.et_resetpass_number)).setText("13800000016");
		activity.findViewById(R.id.btn_resetpass_getverify).performClick();
		waitForToast("验证码请求成功");
		assertEquals("验证码请求成功", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_resetpass_captcha)).setText(code);
		((EditText) activity.findViewById(R.id.et_reset_password)).setText("newpass1");
		activity.findViewById(R.id.btn_resetpass_commit).performClick();
	}

	@Test
	public void codeFromServerResetsPassword() {
		ResetPasswordActivity activity = open();
		submit(activity, "123456");
		waitForToast("重置密码成功");
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// the server keeps the new password: the login takes it
		JcSession.login("j_reset", "newpass1");
	}

	@Test
	public void wrongCodeIsRefused() {
		ResetPasswordActivity activity = open();
		submit(activity, "000000");
		waitForToast("验证码错误");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
