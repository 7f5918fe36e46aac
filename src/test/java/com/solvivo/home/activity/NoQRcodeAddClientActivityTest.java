package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.JcAddCustomerTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * Adding a customer by hand (opened from IntentCustomerActivity's add button): the owner's name
 * and mobile go to the server as AddUser (3.7.0), the screen closes on success; a number that is
 * no mobile number is refused before any request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NoQRcodeAddClientActivityTest {
	private String base;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		base = StandInServer.start();
	}

	/** Only H's IntentCustomerActivity opens this form (J's and HC's lists open their own), and no screen opens that. */
	private NoQRcodeAddClientActivity open() {
		Intent intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), NoQRcodeAddClientActivity.class);
		return Robolectric.buildActivity(NoQRcodeAddClientActivity.class, intent).setup().get();
	}

	@Test
	public void aNumberThatIsNoMobileIsRefusedAndAMobileIsSent() throws Exception {
		HSession.login();
		NoQRcodeAddClientActivity activity = open();
		((EditText) activity.findViewById(R.id.et_name)).setText("吴女士");
		((EditText) activity.findViewById(R.id.et_phone)).setText("0101234");
		Thread.sleep(600); // the screen ignores a click within 500 ms of the last one (of any screen)
		HSession.tap(activity.findViewById(R.id.btn_confirm));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals("您输入的手机号不符合规范！", ShadowToast.getTextOfLatestToast());
		assertFalse(read(base + "/standin/store/hCustomers").contains("吴女士"));

		((EditText) activity.findViewById(R.id.et_name)).setText("周先生");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
		Thread.sleep(600);
		activity.findViewById(R.id.btn_confirm).performClick();

		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		String stored = read(base + "/standin/store/hCustomers");
		assertTrue(stored, stored.contains("周先生") && stored.contains("13912345678"));
	}

	/**
	 * h_manager's 客户 → 添加 → 手动添加 (J's form under H, AddCustomer): the customer is an order like the seeded
	 * unsigned ones, as J's (JcAddCustomerTest): his hub opens with no toast, offers 申请开工 under 更多 as 吴先生's (7041)
	 * does, and its 项目收款 shows a collection to start; his 完善客情 and 派活 work and keep what is saved.
	 */
	@Test
	public void aCustomerAddedFromTheCustomerTabIsAnOrderLikeTheSeededOnes() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, HSession.login("h_manager", "h_pass135")).setup();
		JcSession.awaitHome(main.get()); // the rights that the customer tab shows its list by (else 暂无权限)
		HSession.tap(((ViewGroup) main.get().findViewById(R.id.tab)).getChildAt(1));
		ListView list = (ListView) main.get().findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> JcSession.count(list) > 0);
		JcAddCustomerTest.add(main.get(), "韦先生", "13911117777");
		main.pause().resume();
		JcAddCustomerTest.assertDetailsAndCrewKept(JcAddCustomerTest.assertHubAsSeeded(main.get(), list, "韦先生"), "韦先生", "13911117777");
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
