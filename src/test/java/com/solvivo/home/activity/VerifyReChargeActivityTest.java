package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 提现 before the identity check (我的 → 我的钱 → 提现 of h_recharge, who has a pay password and
 * money but has not passed the real-name check: MyMoneyActivity opens it with the usable money):
 * it shows the money, and 去认证 opens the identity check in its withdrawal mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class VerifyReChargeActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void showsTheMoneyAndOpensTheIdentityCheck() {
		// the system's sticky network state, which 我的's receiver reads
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = HSession.mine("h_recharge", "h_pass847");
		HSession.tap(main.findViewById(R.id.ll_mymoney));
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class, next(main)).setup().get();
		HSession.waitFor(() -> "980.00".equals(((TextView) wallet.findViewById(R.id.tv_useable)).getText().toString()));
		wallet.findViewById(R.id.ll_withdraw).performClick();
		VerifyReChargeActivity activity = Robolectric.buildActivity(VerifyReChargeActivity.class, next(wallet)).setup().get();
		assertEquals("980.00", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());

		activity.findViewById(R.id.btn_confirmverify).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthenticationIdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, AuthenticationInfoActivity.verifyState);
	}

	/** The next screen the activity starts, once its requests have answered. */
	private static Intent next(Activity activity) {
		HSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
