package com.solvivo.jc.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's login against the stand-in server: an account of the data file logs in and opens the main
 * screen; a wrong password is refused with the server's reason and stays on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcLoginTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Types the account, taps login and waits for the answer on the main looper. */
	private static LoginActivity login(String user, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) activity.findViewById(R.id.et_username)).setText(user);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return activity;
	}

	@Test
	public void accountFromDataFileLogsIn() {
		LoginActivity activity = login("j_demo", "jpass123");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("login did not leave the login screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AgentApp.getInstance().getAccountManager().isLoggedIn());
		assertEquals("20002", AgentApp.getInstance().getUserInfo2().soufunid);
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity activity = login("j_demo", "wrong1");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(AgentApp.getInstance().getAccountManager().isLoggedIn());
	}
}
