package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * H's phone login (RegistActivity opened from LoginOldActivity's "手机号登录" with from=login):
 * Login with mobile + checkcode; the account's SMS code opens the main screen with its user
 * info, a wrong code keeps the screen and shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class RegistActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private RegistActivity login(String mobile, String code) {
		// Opened by Intent: only LoginOldActivity (the old login) starts RegistActivity, and nothing the program reaches opens that.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class);
		intent.putExtra("from", "login");
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_regist_phonenumber)).setText(mobile);
		((EditText) activity.findViewById(R.id.et_regist_captcha)).setText(code);
		HSession.tap(activity.findViewById(R.id.ll_regist_commit));
		return activity;
	}

	@Test
	public void rightCodeOpensTheMainScreen() throws Exception {
		RegistActivity activity = login("13800000001", "654321");
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("the code login did not leave the screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10001", AgentApp.getInstance().getUserInfo().soufunid);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		RegistActivity activity = login("13800000001", "111111");
		long deadline = System.currentTimeMillis() + 10000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
