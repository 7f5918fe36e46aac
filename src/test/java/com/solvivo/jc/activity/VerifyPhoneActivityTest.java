package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's 验证手机 (我的's 我的钱 opens it when the account has no bound phone): a code is
 * asked for the number (sendYzmbindmobileforuser), and the number is bound with the code
 * (bindmobileforuser), which the user then carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class VerifyPhoneActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void bindsTheNumberWithTheSentCode() {
		// 我的钱 of an account without a mobile (IsUserCanEnter_V1) opens the binding
		MainActivity main = JcSession.mine("j_nophone", "jpass563");
		HSession.tap(main.findViewById(R.id.ll_mymoney));
		final VerifyPhoneActivity activity = HcLogin.open(VerifyPhoneActivity.class, HcLogin.next(main));
		((EditText) activity.findViewById(R.id.et_phonenum)).setText("13900000022");
		activity.findViewById(R.id.btn_getverify).performClick();
		JcSession.waitFor(() -> "验证码已发送，请耐心等待。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码已发送，请耐心等待。", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_captcha)).setText("123456");
		activity.findViewById(R.id.btn_confirm).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("13900000022", AgentApp.getInstance().getUserInfo2().soufunmobile);
	}
}
