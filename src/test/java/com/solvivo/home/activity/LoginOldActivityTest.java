package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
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
 * The old login: the account's name and password go to the server (Login); on success the user
 * and the window powers of the reply are kept and the home screen opens; a refusal shows the
 * server's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class LoginOldActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private LoginOldActivity login(String name, String password) {
		LoginOldActivity activity = Robolectric.buildActivity(LoginOldActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginOldActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.et_username)).setText(name);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void loginKeepsThePowersAndOpensTheHome() throws Exception {
		LoginOldActivity activity = login("h_test", "h_pass123");
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
			if (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
				next = null;
			}
		}
		assertNotNull(next);
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		assertEquals(2, app.getPowers().size());
		assertEquals(122, app.getPowers().get(0).windowID);
		assertEquals("抢单", app.getPowers().get(0).childPowers.get(0).name);
		assertEquals("10001", app.getUserInfo().soufunid);
	}

	@Test
	public void aWrongPasswordShowsTheServersReason() throws Exception {
		LoginOldActivity activity = login("h_test", "wrong");
		long deadline = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
