package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.activity.SetPayPasswordActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 我的钱 (from PersonFragment): 实名认证 asks the server whether the user passed the real-name check
 * (IsUserIdCardVerified_V1) and opens the verified info or the check form; 提现 goes on only in a
 * city the server lists for withdrawal (GetCityList_V1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyMoneyActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static MyMoneyActivity open(String user, String password) {
		// the system's sticky network state, which 我的's receiver reads
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = HSession.mine(user, password);
		main.findViewById(R.id.ll_mymoney).performClick();
		return HcLogin.open(MyMoneyActivity.class, HcLogin.next(main));
	}

	/** 设置 → 实名认证; returns the screen it opens. */
	private static Intent realName(final MyMoneyActivity activity) {
		activity.findViewById(R.id.ll_setting).performClick();
		PopupWindow menu = shadowOf(AgentApp.getInstance()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_shiming).performClick();
		HSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aVerifiedUserInBeijingSeesHisInfoAndMayWithdraw() {
		final MyMoneyActivity activity = open("h_test", "h_pass123");
		Intent info = realName(activity);
		assertEquals(AuthenticationInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(3, info.getIntExtra("type", 0));

		HSession.tap(activity.findViewById(R.id.ll_withdraw));
		HSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// 北京 is open; no pay password yet: it is set first
		assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnverifiedUserInShanghaiIsSentToTheCheckAndMayNotWithdraw() {
		final MyMoneyActivity activity = open("h_wallet", "h_pass456");
		assertEquals(AuthenticationIdActivity.class.getName(), realName(activity).getComponent().getClassName());

		HSession.tap(activity.findViewById(R.id.ll_withdraw));
		HSession.waitFor(() -> "你当前城市未开通提现，请联系客服".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("你当前城市未开通提现，请联系客服", ShadowToast.getTextOfLatestToast());
	}
}
