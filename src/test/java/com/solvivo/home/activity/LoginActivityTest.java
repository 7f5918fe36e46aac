package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's login against the stand-in server (RetLoginEncrypt): the right password opens the main
 * screen with the account's user info; a wrong one keeps the screen and shows the server's
 * message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class LoginActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private LoginActivity login(String name, String password) throws Exception {
		// As the guide opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_username)).setText(name);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	private Intent waitForNextScreen(LoginActivity activity) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void rightPasswordOpensTheMainScreen() throws Exception {
		LoginActivity activity = login("h_test", "h_pass123");
		Intent next = waitForNextScreen(activity);
		assertNotNull("login did not leave the screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		AgentApp app = AgentApp.getInstance();
		assertEquals("10001", app.getUserInfo().soufunid);
		assertEquals(0, app.getUserInfo().knowcurrent);
		assertEquals(true, app.getLoginManager().isLoggedIn());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity activity = login("h_test", "wrong");
		TextView prompt = (TextView) activity.findViewById(R.id.tv_prompt);
		long deadline = System.currentTimeMillis() + 10000;
		while (prompt.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals("  用户名或密码错误", prompt.getText().toString());
		// the typed password stays hidden
		assertTrue(((EditText) activity.findViewById(R.id.et_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
	}
}
