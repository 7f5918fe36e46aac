package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.jc.activity.AuthenticationErrorActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * H's real-name check: 我的 → 我的钱 → 设置 → 实名认证 opens the form for a user not yet verified
 * (h_editor); it sends the name and ID number ciphered (VerifyIdCardInfo_V1); a name and number the
 * server knows as one identity pass and open the info screen with type 1, which shows what the
 * server now keeps for the user (UserVerifyInfoQuery_V1), masked; others are refused and counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AuthenticationIdActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	/** Taps the view and returns the screen the activity then starts. */
	private static Intent tap(Activity activity, View view) {
		view.performClick();
		HSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("the tap opened nothing", next);
		return next;
	}

	/** Sends the name and ID number from the form; returns the screen it opens. */
	private static Intent check(AuthenticationIdActivity activity, String name, String id) {
		((EditText) activity.findViewById(R.id.et_realName)).setText(name);
		((EditText) activity.findViewById(R.id.et_userId)).setText(id);
		return tap(activity, activity.findViewById(R.id.btn_submit));
	}

	@Test
	public void sendsTheNameAndIdAndOpensTheInfoScreen() throws Exception {
		// the system's sticky network state, which 我的's receiver reads
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = HSession.mine("h_editor", "h_pass789");
		MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class,
				tap(main, main.findViewById(R.id.ll_mymoney))).setup().get();
		HSession.tap(money.findViewById(R.id.ll_setting));
		Intent form = tap(money, shadowOf(money.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_shiming));
		AuthenticationIdActivity activity = Robolectric.buildActivity(AuthenticationIdActivity.class, form).setup().get();
		// a name and number that are no registered identity: refused, the failures counted
		Intent error = check(activity, "李实名", "110101198505059999");
		assertEquals(AuthenticationErrorActivity.class.getName(), error.getComponent().getClassName());
		assertEquals(1, error.getIntExtra("counter", 0));

		Intent next = check(activity, "李实名", "110101198505051234");
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AuthenticationInfoActivity.TYPE_VERIFIED, next.getIntExtra("type", 0));
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/VerifyIdCardInfo_V1").openStream()) {
			JsonArray calls = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			sent = CryptoUtils.decrypt(calls.get(0).getAsJsonObject().get("param").getAsString(), CryptoUtils.KEY, CryptoUtils.KEY);
		}
		assertTrue(sent, sent.contains("\"RealName\":\"李实名\""));
		assertTrue(sent, sent.contains("\"IdCardNumber\":\"110101198505051234\""));
		assertTrue(sent, sent.contains("\"PassportID\":\"10022\""));

		// the info screen shows what the server now keeps for this user, masked
		AuthenticationInfoActivity info = Robolectric.buildActivity(AuthenticationInfoActivity.class, next).setup().get();
		final TextView name = (TextView) info.findViewById(R.id.tv_realName);
		HSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("李**", name.getText().toString());
		assertEquals("1101***********234", ((TextView) info.findViewById(R.id.tv_userId)).getText().toString());
		assertEquals("恭喜您已通过实名认证!", ((TextView) info.findViewById(R.id.tv_complete)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_submit).getVisibility());
	}
}
