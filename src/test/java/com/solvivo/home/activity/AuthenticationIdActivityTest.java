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

import org.junit.Before;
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
 * and ID number ciphered (VerifyIdCardInfo_V1) and a passed check opens the info screen with type
 * 1; the info screen shows the verified name and ID number the server keeps
 * (UserVerifyInfoQuery_V1), masked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AuthenticationIdActivityTest {

	private AgentApp app;

	@Before
	public void login() {
		StandInServer.start();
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

	@Test
	public void sendsTheNameAndIdAndOpensTheInfoScreen() throws Exception {
		final AuthenticationIdActivity activity = Robolectric.buildActivity(AuthenticationIdActivity.class,
				new Intent(app, AuthenticationIdActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.et_realName)).setText("李实名");
		((EditText) activity.findViewById(R.id.et_userId)).setText("110101198505051234");
		activity.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("the passed check opened nothing", next);
		assertEquals(AuthenticationInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AuthenticationInfoActivity.TYPE_VERIFIED, next.getIntExtra("type", 0));

		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/VerifyIdCardInfo_V1").openStream()) {
			JsonArray calls = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			sent = CryptoUtils.decrypt(calls.get(0).getAsJsonObject().get("param").getAsString(), CryptoUtils.KEY, CryptoUtils.KEY);
		}
		assertTrue(sent, sent.contains("\"RealName\":\"李实名\""));
		assertTrue(sent, sent.contains("\"IdCardNumber\":\"110101198505051234\""));
		assertTrue(sent, sent.contains("\"PassportID\":\"10001\""));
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
