package com.solvivo.jc.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 回拨外呼 (OutCallActivity; nothing in J starts it, the host opens it with orderid, companytype,
 * called_show): the typed number is sent with the order (NewCallOut) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcOutCallTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheTypedNumberForTheCallBack() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts OutCallActivity.
		Intent intent = new Intent(AgentApp.getInstance(), OutCallActivity.class);
		intent.putExtra("orderid", "6311");
		intent.putExtra("companytype", "1");
		intent.putExtra("called_show", "1");
		final OutCallActivity activity = Robolectric.buildActivity(OutCallActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_telephone)).setText("13900000077");
		HSession.tap(activity.findViewById(R.id.btn_confirm));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/NewCallOut").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"Orderid\":\"6311\"") && sent.contains("\"PhoneSJ\":\"13900000077\"")
				&& sent.contains("\"CompanyId\":\"601\""));
	}
}
