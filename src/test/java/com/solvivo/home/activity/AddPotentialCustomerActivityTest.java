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
import com.solvivo.home.entity.UserInfo;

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
 * Adding a potential customer (opened from PotentialCustomerActivity): the owner's name and
 * phone go to the server as PotentialCustomerAdd under the logged-in steward, the screen closes
 * on success; a wrong phone number is refused before any request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddPotentialCustomerActivityTest {
	private String base;
	private AgentApp app;

	@Before
	public void setUp() {
		base = StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		// What a login leaves behind: the account and the steward's user info.
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		// A steward of its own: the customers added here must not show in the list of steward
		// 10001 that PotentialCustomerActivityTest reads from the same server store.
		info.soufunid = "10071";
		info.soufunname = "h_test";
		app.setUserInfo(info);
	}

	private AddPotentialCustomerActivity open() {
		// Opened by Intent after the login: only PotentialCustomerActivity starts AddPotentialCustomerActivity, and nothing the program reaches opens it.
		Intent intent = new Intent();
		intent.setClass(app, AddPotentialCustomerActivity.class);
		return Robolectric.buildActivity(AddPotentialCustomerActivity.class, intent).setup().get();
	}

	@Test
	public void submitSendsTheCustomerAndCloses() throws Exception {
		AddPotentialCustomerActivity activity = open();
		((EditText) activity.findViewById(R.id.addpotential_name)).setText("钱先生");
		((EditText) activity.findViewById(R.id.addpotential_phone)).setText("13712345678");
		HSession.tap(activity.findViewById(R.id.addpotential_sure));

		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		String stored = read(base + "/standin/store/potentialCustomers");
		assertTrue(stored, stored.contains("钱先生") && stored.contains("13712345678") && stored.contains("10071"));
	}

	@Test
	public void wrongPhoneIsRefusedWithoutARequest() throws Exception {
		AddPotentialCustomerActivity activity = open();
		((EditText) activity.findViewById(R.id.addpotential_name)).setText("孙女士");
		((EditText) activity.findViewById(R.id.addpotential_phone)).setText("12345");
		HSession.tap(activity.findViewById(R.id.addpotential_sure));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(activity.isFinishing());
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(read(base + "/standin/store/potentialCustomers").contains("孙女士"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
