package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.jc.activity.AuthenticationErrorActivity;

import org.junit.Before;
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
 * H's real-name check: the form (from MyMoneyActivity for a user not yet verified) sends the name
 * and ID number ciphered (VerifyIdCardInfo_V1); a name and number the server knows as one identity
 * pass and open the info screen with type 1, which shows what the server now keeps for the user
 * (UserVerifyInfoQuery_V1), masked; others are refused and counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AuthenticationIdActivityTest {

	private AgentApp app;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void login() {
		app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.soufunmobile = "13800000001";
		info.cityname = "北京";
		app.setUserInfo(info);
	}

	private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Sends the name and ID number from a new form; returns the screen it opens. */
	private Intent check(String name, String id) throws Exception {
		final AuthenticationIdActivity activity = Robolectric.buildActivity(AuthenticationIdActivity.class,
				new Intent(app, AuthenticationIdActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.et_realName)).setText(name);
		((EditText) activity.findViewById(R.id.et_userId)).setText(id);
		activity.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("the check opened nothing", next);
		return next;
	}

	@Test
	public void sendsTheNameAndIdAndOpensTheInfoScreen() throws Exception {
		// a user who has not passed the check yet
		app.getUserInfo().soufunid = "10024";
		// a name and number that are no registered identity: refused, the failures counted
		Intent error = check("李实名", "110101198505059999");
		assertEquals(AuthenticationErrorActivity.class.getName(), error.getComponent().getClassName());
		assertEquals(1, error.getIntExtra("counter", 0));

		Intent next = check("李实名", "110101198505051234");
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AuthenticationInfoActivity.TYPE_VERIFIED, next.getIntExtra("type", 0));
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/VerifyIdCardInfo_V1").openStream()) {
			JsonArray calls = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			sent = CryptoUtils.decrypt(calls.get(0).getAsJsonObject().get("param").getAsString(), CryptoUtils.KEY, CryptoUtils.KEY);
		}
		assertTrue(sent, sent.contains("\"RealName\":\"李实名\""));
		assertTrue(sent, sent.contains("\"IdCardNumber\":\"110101198505051234\""));
		assertTrue(sent, sent.contains("\"PassportID\":\"10024\""));

		// the info screen shows what the server now keeps for this user
		AuthenticationInfoActivity info = Robolectric.buildActivity(AuthenticationInfoActivity.class, next).setup().get();
		final TextView name = (TextView) info.findViewById(R.id.tv_realName);
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("李**", name.getText().toString());
	}

	@Test
	public void infoScreenShowsTheVerifiedNameAndIdMasked() throws Exception {
		// As AuthenticationIdActivity opens it after a passed check.
		Intent intent = new Intent(app, AuthenticationInfoActivity.class);
		intent.putExtra("type", AuthenticationInfoActivity.TYPE_VERIFIED);
		AuthenticationInfoActivity activity = Robolectric.buildActivity(AuthenticationInfoActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.tv_realName);
		final TextView id = (TextView) activity.findViewById(R.id.tv_userId);
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("王**", name.getText().toString());
		assertEquals("1101***********234", id.getText().toString());
		assertEquals("恭喜您已通过实名认证!", ((TextView) activity.findViewById(R.id.tv_complete)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_submit).getVisibility());
	}
}
