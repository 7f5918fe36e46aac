package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's identity choice after a login without an identity (the Intent LoginActivity builds): the
 * designer choice opens the designer registration form with the account passed on, in new mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectIdentityActivityTest {

	/** As LoginActivity leaves it for an account without an identity: the user set, knowcurrent -1. */
	@Before
	public void login() {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.soufunname = "h_test";
		info.username = "h_test";
		info.soufunmobile = "13800000001";
		info.knowcurrent = -1;
		app.setUserInfo(info);
	}

	@Test
	public void designerOpensItsRegistrationFormWithTheAccount() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectIdentityActivity.class);
		intent.putExtra("soufunid", "10001");
		intent.putExtra("soufunname", "h_test");
		intent.putExtra("phonenumber", "13800000001");
		intent.putExtra("ishas4s", "-1");
		SelectIdentityActivity activity = Robolectric.buildActivity(SelectIdentityActivity.class, intent).setup().get();
		HSession.tap(activity.findViewById(R.id.ll_designer));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("the designer choice opened nothing", next);
		assertEquals(ImproveRegistrationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10001", next.getStringExtra("soufunid"));
		assertEquals("h_test", next.getStringExtra("soufunname"));
		assertEquals("13800000001", next.getStringExtra("phonenumber"));
		assertEquals(0, next.getIntExtra("isEdit", -1));
	}
}
