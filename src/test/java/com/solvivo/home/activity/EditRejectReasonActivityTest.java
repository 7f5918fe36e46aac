package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.activity.SignContractActivity;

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

import standin.StandInServer;

/**
 * 驳回理由 for a 装修保 sign (pageFrom 1, from SignAndAbolishDetailsActivity with the order and the
 * zhuangxiubao id): the reason is sent (ZhuangXiuBaoCheck, CheckType 0), the server records the
 * sign as rejected with it, and the screen goes back to the sign list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EditRejectReasonActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void sendsTheRejectReasonOfTheSign() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// H's EditRejectReasonActivity is opened only by H's SignAndAbolishDetailsActivity, which no screen
		// opens (J's sign list opens J's own pair), so the test opens it with the sign's extras.
		Intent intent = new Intent(app, EditRejectReasonActivity.class);
		intent.putExtra("pageFrom", 1);
		intent.putExtra("orderid", "7021");
		intent.putExtra("zhuangxiubaoid", "6121");
		EditRejectReasonActivity activity = Robolectric.buildActivity(EditRejectReasonActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_rejectreason)).setText("合同金额填写有误");
		HSession.tap(activity.findViewById(R.id.btn_commit));
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignContractActivity.class.getName(), next.getComponent().getClassName());
		String kept = read(base + "/standin/store/ZhuangXiubaoSubmitList");
		int at = kept.indexOf("6121");
		String record = kept.substring(kept.lastIndexOf('{', at), kept.indexOf('}', at));
		// moved to H's reviewed tab as a rejection (state -1, whose details show 查看驳回原因), with its reason
		assertTrue(kept, record.contains("合同金额填写有误") && record.contains("\"statename\":\"已驳回\"")
				&& record.contains("\"checktype\":\"h1\"") && record.contains("\"state\":-1"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
