package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * H's password reset, opened from the login screen's "forgot password": the code is requested
 * from the server (GetPassWordSendCode) and the reset (GetPassWord) is sent with it; the server
 * accepts the account's code, the screen closes and the login then takes the new password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ResetPasswordActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static void waitForToast(String text) throws Exception {
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000
				&& !text.equals(ShadowToast.getTextOfLatestToast());) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theServersCodeResetsThePassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		HSession.tap(login.findViewById(R.id.tv_forget));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull("login did not open the reset screen", next);
		ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();

		((EditText) activity.findViewById(R.id.et_resetpass_number)).setText("13800000011");
		activity.findViewById(R.id.btn_resetpass_getverify).performClick();
		waitForToast("验证码请求成功");
		assertEquals("验证码请求成功", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_resetpass_captcha)).setText("123456");
		((EditText) activity.findViewById(R.id.et_reset_password)).setText("newpass1");
		activity.findViewById(R.id.btn_resetpass_commit).performClick();
		waitForToast("重置密码成功");
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// the server keeps the new password: the login takes it
		assertEquals(MainActivity.class.getName(), HSession.login("h_reset", "newpass1").getComponent().getClassName());
	}

	@Test
	public void aPastedPasswordOverSixteenCharactersIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		HSession.tap(login.findViewById(R.id.tv_forget));
		ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		EditText password = (EditText) activity.findViewById(R.id.et_reset_password);
		password.setText("newpass1");
		// a 17-character password pasted over the field
		password.setText("newpassword123456");
		assertEquals("输入字符超出16位", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", password.getText().toString());
	}
}
