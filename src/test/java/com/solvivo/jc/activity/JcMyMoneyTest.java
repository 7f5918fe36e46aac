package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.pelmetro.homecloud.HcLogin;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 我的钱, 设置 → 实名认证: the server says whether the logged-in user passed the real-name check
 * (IsUserIdCardVerified_V1, XML content): the verified info opens, else the check form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcMyMoneyTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static Intent realName(String user, String password) {
		MainActivity main = JcSession.mine(user, password);
		main.findViewById(R.id.ll_mymoney).performClick();
		final MyMoneyActivity activity = HcLogin.open(MyMoneyActivity.class, HcLogin.next(main));
		activity.findViewById(R.id.ll_setting).performClick();
		PopupWindow menu = shadowOf(AgentApp.getInstance()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_shiming).performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aVerifiedUserSeesHisInfo() {
		Intent next = realName("j_demo", "jpass123");
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("type", 0));
	}

	@Test
	public void anUnverifiedUserIsSentToTheCheck() {
		assertEquals(AuthenticationIdActivity.class.getName(), realName("j_company", "jpass789").getComponent().getClassName());
	}
}
