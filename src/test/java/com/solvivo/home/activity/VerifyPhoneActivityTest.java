package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Binding the user's mobile, opened by 我的's 我的钱 (PersonFragment) when the account has none
 * (IsUserCanEnter_V1): the code is asked for (sendYzmbindmobileforuser), then the number is bound
 * with it (bindmobileforuser); a bound number becomes the user's mobile, closes the screen and is
 * kept (我的钱 then opens the wallet); a wrong code shows the server's message and keeps it open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class VerifyPhoneActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void myMoneyOfAnAccountWithoutAMobileBindsOneFirst() throws Exception {
		// the system's sticky network state, which 我的's receiver reads
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = HSession.mine("h_nophone", "h_pass563");
		Intent next = tapMyMoney(main);
		assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());
		VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class, next).setup().get();
		((EditText) activity.findViewById(R.id.et_phonenum)).setText("13900000563");
		HSession.tap(activity.findViewById(R.id.btn_getverify));
		HSession.waitFor(() -> "验证码已发送，请耐心等待。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码已发送，请耐心等待。", ShadowToast.getTextOfLatestToast());

		// a wrong code shows the server's message and keeps the screen open
		((EditText) activity.findViewById(R.id.et_captcha)).setText("000000");
		activity.findViewById(R.id.btn_confirm).performClick();
		HSession.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
		activity.findViewById(R.id.btn_confirm).performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("13900000563", ((AgentApp) RuntimeEnvironment.getApplication()).getUserInfo().soufunmobile);

		// the bound number is kept: 我的钱 now opens the wallet
		assertEquals(MyMoneyActivity.class.getName(), tapMyMoney(main).getComponent().getClassName());
	}

	private static Intent tapMyMoney(MainActivity main) {
		main.findViewById(R.id.ll_mymoney).performClick();
		return HcLogin.next(main);
	}
}
