package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.utils.CryptoUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Deleting a bank card, opened from ChoiceBankCardActivity with the card: the card number and the
 * holder's name are shown masked; a confirmed delete sends the card id and the user, enciphered,
 * (UserBankCardDelete_V1) and the screen closes on the server's "success".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DeleteMyBankCardActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void deletesTheCardOfTheUser() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().setLoginState("h_test", "h_pass123", true);
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		app.setUserInfo(user);

		// As ChoiceBankCardActivity builds it.
		Intent intent = new Intent(app, DeleteMyBankCardActivity.class);
		intent.putExtra("bankName", "招商银行");
		intent.putExtra("name", "张三丰");
		intent.putExtra("id", "55");
		intent.putExtra("cardnumber", "6225880123456789");
		DeleteMyBankCardActivity activity = Robolectric.buildActivity(DeleteMyBankCardActivity.class, intent)
				.setup().get();
		assertEquals("622588******6789", ((EditText) activity.findViewById(R.id.et_cardNo)).getText().toString());
		assertEquals("张*丰", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());

		activity.findViewById(R.id.btn_submit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());

		String stored;
		try (InputStream in = new URL(base + "/standin/store/bankcarddeletes").openStream()) {
			stored = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		JsonArray calls = JsonParser.parseString(stored).getAsJsonArray();
		JsonObject call = calls.get(0).getAsJsonObject();
		assertEquals("2", call.get("returntype").getAsString());
		String plain = CryptoUtils.decrypt(call.get("param").getAsString(), CryptoUtils.KEY, CryptoUtils.KEY);
		assertTrue(plain, plain.contains("\"ID\":\"55\"") || plain.contains("ID=55"));
		assertTrue(plain, plain.contains("10001"));
	}
}
