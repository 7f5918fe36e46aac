package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * Adding an intention customer (opened from the customer list's "添加"): the owner, the phone and
 * the SMS code the server sent to it (SendMobileCodeForPassport) go to the server as AddUser under
 * the logged-in steward; a wrong code is refused; the screen closes once the server takes it. An
 * incomplete form sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddClientActivityTest {
	private String base;
	private AgentApp app;

	@Before
	public void setUp() {
		base = StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		// What a login leaves behind: the account and the steward's user info.
		HSession.login();
	}

	private AddClientActivity open() {
		// Opened by Intent after the login: only AddClientFail and CustomerManageActivity start AddClientActivity, and nothing the program reaches opens them.
		Intent intent = new Intent();
		intent.setClass(app, AddClientActivity.class);
		return Robolectric.buildActivity(AddClientActivity.class, intent).setup().get();
	}

	private static void waitFor(AddClientActivity activity) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitForToast(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmSendsTheCustomerAndCloses() throws Exception {
		AddClientActivity activity = open();
		((EditText) activity.findViewById(R.id.et_name)).setText("周先生");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13798765432");
		// the code the server sends to the owner's phone (SendMobileCodeForPassport)
		HSession.tap(activity.findViewById(R.id.btn_verify));
		waitForToast("验证码发送成功");
		((EditText) activity.findViewById(R.id.et_area)).setText("88");
		((EditText) activity.findViewById(R.id.et_verify)).setText("1234");
		activity.findViewById(R.id.btn_confirm).performClick();
		waitForToast("验证码错误");
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.et_verify)).setText("123456");
		activity.findViewById(R.id.btn_confirm).performClick();
		waitFor(activity);

		assertTrue(activity.isFinishing());
		assertEquals("客户添加成功", ShadowToast.getTextOfLatestToast());
		String stored = read(base + "/standin/store/hCustomers");
		assertTrue(stored, stored.contains("周先生") && stored.contains("13798765432") && stored.contains("10001"));
	}

	@Test
	public void theAreaTypedIsTheAreaStored() throws Exception {
		AddClientActivity activity = open();
		((EditText) activity.findViewById(R.id.et_name)).setText("郑先生");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13798761111");
		HSession.tap(activity.findViewById(R.id.btn_verify));
		waitForToast("验证码发送成功");
		((EditText) activity.findViewById(R.id.et_area)).setText("126");
		((EditText) activity.findViewById(R.id.et_verify)).setText("123456");
		activity.findViewById(R.id.btn_confirm).performClick();
		waitFor(activity);

		assertTrue(activity.isFinishing());
		String stored = read(base + "/standin/store/hCustomers");
		assertTrue(stored, stored.contains("\"mobile\":\"13798761111\",\"area\":\"126\""));
	}

	@Test
	public void missingCodeIsRefusedWithoutARequest() throws Exception {
		AddClientActivity activity = open();
		((EditText) activity.findViewById(R.id.et_name)).setText("吴女士");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13798760000");
		HSession.tap(activity.findViewById(R.id.btn_confirm));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(activity.isFinishing());
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(read(base + "/standin/store/hCustomers").contains("吴女士"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
