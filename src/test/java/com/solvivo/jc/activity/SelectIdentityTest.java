package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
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
 * The identity choice after a login without an identity (the Intent LoginActivity builds): each
 * identity opens its own form with the account passed on; a state that only allows a steward refuses
 * the designer form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectIdentityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/**
	 * Logs in through J's login screen with the stand-in server's account that has no identity yet
	 * (which sets the user) and opens the identity choice with the Intent the login screen starts,
	 * its 4s state set to has4s.
	 */
	private static SelectIdentityActivity open(String has4s) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("j_noid");
		((EditText) login.findViewById(R.id.et_password)).setText("jpass456");
		login.findViewById(R.id.btn_login).performClick();
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 10000
				&& shadowOf(login).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertNotNull("login did not open the identity choice", intent);
		assertEquals(SelectIdentityActivity.class.getName(), intent.getComponent().getClassName());
		intent.putExtra("ishas4s", has4s);
		return Robolectric.buildActivity(SelectIdentityActivity.class, intent).setup().get();
	}

	@Test
	public void designerOpensItsFormWithTheAccount() {
		SelectIdentityActivity activity = open("-1");
		activity.findViewById(R.id.ll_designer).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ImproveRegistrationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("20003", next.getStringExtra("soufunid"));
		assertEquals("13800000013", next.getStringExtra("phonenumber"));
		assertEquals(0, next.getIntExtra("isEdit", -1));
	}

	@Test
	public void stewardOnlyStateRefusesDesigner() {
		SelectIdentityActivity activity = open("1");
		activity.findViewById(R.id.ll_designer).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("抱歉，您已开通该类身份", ShadowToast.getTextOfLatestToast());
	}
}
