package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 提现 before the identity check (MyMoneyActivity opens it with useableMoney when the account is
 * not verified): it shows the money, and 去认证 opens the identity check in its withdrawal mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class VerifyReChargeActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheMoneyAndOpensTheIdentityCheck() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);
		AuthenticationInfoActivity.verifyState = 0;

		Intent intent = new Intent(app, VerifyReChargeActivity.class);
		intent.putExtra("useableMoney", "1280.50");
		VerifyReChargeActivity activity = Robolectric.buildActivity(VerifyReChargeActivity.class, intent).setup().get();
		assertEquals("1280.50", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());

		activity.findViewById(R.id.btn_confirmverify).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthenticationIdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, AuthenticationInfoActivity.verifyState);
	}
}
