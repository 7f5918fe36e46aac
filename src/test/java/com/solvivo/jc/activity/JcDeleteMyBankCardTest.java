package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.utils.CryptoUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 删除银行卡 (DeleteMyBankCardActivity; nothing in J starts it, the host opens it with the card's
 * id, bankName, cardnumber and name, as H's ChoiceBankCardActivity does): a confirmed delete sends
 * the card id and the user, enciphered (UserBankCardDelete_V1), and closes on "success".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcDeleteMyBankCardTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void deletesTheCardOfTheUser() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), DeleteMyBankCardActivity.class);
		intent.putExtra("bankName", "招商银行");
		intent.putExtra("name", "张三丰");
		intent.putExtra("id", "56");
		intent.putExtra("cardnumber", "6225880123456789");
		final DeleteMyBankCardActivity activity = Robolectric.buildActivity(DeleteMyBankCardActivity.class, intent)
				.setup().get();
		assertEquals("622588******6789", ((EditText) activity.findViewById(R.id.et_cardNo)).getText().toString());

		activity.findViewById(R.id.btn_submit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue("the card was not deleted", activity.isFinishing());

		String stored;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/bankcarddeletes").openStream()) {
			stored = new String(in.readAllBytes(), "UTF-8");
		}
		boolean sent = false;
		for (JsonElement call : JsonParser.parseString(stored).getAsJsonArray()) {
			String plain;
			try {
				plain = CryptoUtils.decrypt(call.getAsJsonObject().get("param").getAsString(), CryptoUtils.KEY, CryptoUtils.KEY);
			} catch (javax.crypto.BadPaddingException e) {
				continue; // H's deletion (DeleteMyBankCardActivityTest), sent under H's key
			}
			sent |= plain.contains("\"ID\":\"56\"") && plain.contains("20002");
		}
		assertTrue(stored, sent);
	}
}
