package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A customer that could not be added: inviting the owner (SendIntentMsg) shows the sent dialog;
 * opening the account for them goes to the SMS-code screen, whose confirmation
 * (PotentialCustomerToPurposeCustomer) turns the customer into an intended one and closes with
 * result 2, while a wrong code keeps the screen with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddClientFailTest {
	private AgentApp app;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
	}

	private AddClientFail open() {
		// no code opens AddClientFail: opened by Intent
		Intent intent = new Intent(app, AddClientFail.class);
		intent.putExtra("clientname", "孙先生");
		intent.putExtra("clientphone", "13798761111");
		intent.putExtra("customerid", "8801");
		return Robolectric.buildActivity(AddClientFail.class, intent).setup().get();
	}

	@Test
	public void inviteShowsTheSentDialogAndOpeningGoesToTheCodeScreen() throws Exception {
		AddClientFail activity = open();

		Dialog before = ShadowDialog.getLatestDialog();
		HSession.tap(activity.findViewById(R.id.tv_bt_yaoqing_kaitong));
		HSession.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog sent = ShadowDialog.getLatestDialog();
		assertNotSame("no invitation dialog", before, sent);
		assertNotNull(sent.getWindow().findViewById(R.id.tv_addclientfail_yes));
		sent.dismiss();

		activity.findViewById(R.id.tv_bt_tita_kaitong).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8801", next.getStringExtra("customerid"));
		assertEquals("13798761111", next.getStringExtra("clientphone"));
	}

	private CodeActivity confirm(String code) throws Exception {
		AddClientFail fail = open();
		fail.findViewById(R.id.tv_bt_tita_kaitong).performClick();
		CodeActivity activity = Robolectric.buildActivity(CodeActivity.class, shadowOf(fail).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.et_captcha)).setText(code);
		ShadowToast.reset();
		activity.findViewById(R.id.btn_confirm).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && ShadowToast.getLatestToast() == null
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void rightCodeMakesAnIntendedCustomer() throws Exception {
		CodeActivity activity = confirm("1234");
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
	}

	@Test
	public void wrongCodeKeepsTheScreenWithTheServersMessage() throws Exception {
		CodeActivity activity = confirm("0000");
		assertFalse(activity.isFinishing());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
	}
}
