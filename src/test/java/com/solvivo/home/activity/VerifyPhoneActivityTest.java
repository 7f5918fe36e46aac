package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Binding the user's mobile, opened by the person center's 我的钱 when the account has none
 * (IsUserCanEnter_V1): the code is asked for (sendYzmbindmobileforuser), then the number is bound
 * with it (bindmobileforuser); a bound number becomes the user's mobile, closes the screen and is
 * kept (我的钱 then opens the wallet); a wrong code shows the server's message and keeps it open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class VerifyPhoneActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private VerifyPhoneActivity open() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.soufunname = "h_test";
		app.setUserInfo(user);
		// As PersonCenterActivity builds it.
		Intent intent = new Intent(app, VerifyPhoneActivity.class);
		return Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void myMoneyOfAnAccountWithoutAMobileBindsOneFirst() throws Exception {
		HSession.login("h_nophone", "h_pass563");
		// the system's sticky network state, which the person centre's receiver reads
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ActivityController<PersonCenterActivity> center = Robolectric.buildActivity(PersonCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class)).setup();
		try {
			Intent next = tapMyMoney(center.get());
			assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());
			VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class, next).setup().get();
			((EditText) activity.findViewById(R.id.et_phonenum)).setText("13900000563");
			activity.findViewById(R.id.btn_getverify).performClick();
			waitFor(() -> "验证码已发送，请耐心等待。".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("验证码已发送，请耐心等待。", ShadowToast.getTextOfLatestToast());

			((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
			activity.findViewById(R.id.btn_confirm).performClick();
			waitFor(activity::isFinishing);
			assertTrue(activity.isFinishing());
			assertEquals("13900000563", ((AgentApp) RuntimeEnvironment.getApplication()).getUserInfo().soufunmobile);

			// the bound number is kept: 我的钱 now opens the wallet
			assertEquals(MyMoneyActivity.class.getName(), tapMyMoney(center.get()).getComponent().getClassName());
		} finally {
			// WaveView's 10 ms timer stops only with the screen.
			center.pause().stop().destroy();
		}
	}

	private static Intent tapMyMoney(PersonCenterActivity center) throws Exception {
		center.findViewById(R.id.ll_mymoney).performClick();
		waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
		return shadowOf(center).getNextStartedActivity();
	}

	@Test
	public void aWrongCodeKeepsTheScreenOpen() throws Exception {
		VerifyPhoneActivity activity = open();
		((EditText) activity.findViewById(R.id.et_phonenum)).setText("13900000002");
		((EditText) activity.findViewById(R.id.et_captcha)).setText("000000");
		activity.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
