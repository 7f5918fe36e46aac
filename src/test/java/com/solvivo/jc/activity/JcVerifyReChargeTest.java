package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 提现 for a user whose ID card is not verified (MyMoneyActivity's withdrawal opens
 * VerifyReChargeActivity with useableMoney): the withdrawable balance is shown, and 确认 opens the
 * ID verification as the withdrawal's (AuthenticationInfoActivity.submitState 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcVerifyReChargeTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void theBalanceShowsAndConfirmOpensTheIdVerification() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), VerifyReChargeActivity.class);
		intent.putExtra("useableMoney", "128.50");
		VerifyReChargeActivity activity = Robolectric.buildActivity(VerifyReChargeActivity.class, intent).setup().get();
		assertEquals("128.50", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
		AuthenticationInfoActivity.submitState = 0;
		HSession.tap(activity.findViewById(R.id.btn_confirmverify));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthenticationIdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, AuthenticationInfoActivity.submitState);
	}
}
