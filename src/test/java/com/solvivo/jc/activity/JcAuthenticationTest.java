package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.utils.CryptoUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * J's real-name check (我的 → 我的钱 → 设置 → 实名认证: the server says whether the user passed it,
 * IsUserIdCardVerified_V1; the verified info opens, else the check form): the form sends the name and ID number (VerifyIdCardInfo_V1, DES-ciphered)
 * and a passed check opens the result screen; the result screen shows the verified name and ID
 * number the server keeps (UserVerifyInfoQuery_V1), masked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAuthenticationTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/** The account's login, then 我的 → 我的钱. */
	static MyMoneyActivity wallet(String user, String password) {
		MainActivity main = JcSession.mine(user, password);
		main.findViewById(R.id.ll_mymoney).performClick();
		return HcLogin.open(MyMoneyActivity.class, HcLogin.next(main));
	}

	/** The wallet's 设置 → 实名认证 (IsUserIdCardVerified_V1 decides); returns the screen it opens. */
	private static Intent realName(String user, String password) {
		MyMoneyActivity money = wallet(user, password);
		money.findViewById(R.id.ll_setting).performClick();
		PopupWindow menu = shadowOf(AgentApp.getInstance()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_shiming).performClick();
		return HcLogin.next(money);
	}

	@Test
	public void sendsTheNameAndIdAndOpensThePassedScreen() throws Exception {
		// an unverified user is sent to the check
		final AuthenticationIdActivity activity = HcLogin.open(AuthenticationIdActivity.class, realName("j_company", "jpass789"));
		((EditText) activity.findViewById(R.id.et_realName)).setText("王小明");
		((EditText) activity.findViewById(R.id.et_userId)).setText("110101199001011234");
		HSession.tap(activity.findViewById(R.id.btn_submit));
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("the passed check opened nothing", next);
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));

		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/VerifyIdCardInfo_V1").openStream()) {
			JsonArray calls = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			sent = CryptoUtils.decrypt(calls.get(0).getAsJsonObject().get("param").getAsString(), CryptoUtils.KEY, CryptoUtils.KEY);
		}
		assertTrue(sent, sent.contains("\"RealName\":\"王小明\""));
		assertTrue(sent, sent.contains("\"IdCardNumber\":\"110101199001011234\""));
		assertTrue(sent, sent.contains("\"PassportID\":\"20004\""));
	}

	@Test
	public void showsTheVerifiedNameAndIdMasked() {
		Intent info = realName("j_demo", "jpass123");
		assertEquals(3, info.getIntExtra("type", 0));
		AuthenticationInfoActivity activity = HcLogin.open(AuthenticationInfoActivity.class, info);
		final TextView name = (TextView) activity.findViewById(R.id.tv_realName);
		final TextView id = (TextView) activity.findViewById(R.id.tv_userId);
		JcSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("王**", name.getText().toString());
		assertEquals("1101***********234", id.getText().toString());
		assertEquals("恭喜您已通过实名认证!", ((TextView) activity.findViewById(R.id.tv_complete)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_submit).getVisibility());
	}
}
