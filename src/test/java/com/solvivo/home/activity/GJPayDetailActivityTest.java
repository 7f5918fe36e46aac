package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.PaytypeList;
import com.solvivo.home.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 支付详情 for a new payment (CustomerDetailActivity's 发起一笔支付 with type "add", GjUserDetail and
 * the pay types): the type picked in the picker, the name and the amount are posted as a pay note
 * (SavePayNote) for an online payment after 是, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class GJPayDetailActivityTest {

	@Test
	public void postsTheNewPayNote() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);

		GjUserDetail detail = new GjUserDetail();
		detail.orderid = "7361";
		detail.ownerphone = "13800007361";
		detail.unpaydesigneramount = "8000";
		detail.unpayshigongamount = "0";
		detail.unpayzhucaiamount = "0";
		detail.unpayamont = "8000";
		ArrayList<PaytypeList> types = new ArrayList<PaytypeList>();
		types.add(new PaytypeList("0", "设计款"));
		types.add(new PaytypeList("1", "施工款"));
		Intent intent = new Intent(app, GJPayDetailActivity.class);
		intent.putExtra("type", "add");
		intent.putExtra("GjUserDetail", detail);
		intent.putExtra("from", "qianyue");
		intent.putParcelableArrayListExtra("paytypelist", types);
		GJPayDetailActivity activity = Robolectric.buildActivity(GJPayDetailActivity.class, intent).setup().get();

		activity.findViewById(R.id.ll_moneytype).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btn_ok).performClick();
		((EditText) activity.findViewById(R.id.et_moneyname)).setText("设计首期");
		((EditText) activity.findViewById(R.id.et_moneycount)).setText("3000");
		activity.findViewById(R.id.btn_payonline).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_cancel).performClick(); // 是
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue("the saved pay note did not close the screen", activity.isFinishing());
		String stored = read(base + "/standin/store/hPayNotes");
		assertTrue(stored, stored.contains("\"orderid\":\"7361\"") && stored.contains("\"paytypeid\":\"0\"")
				&& stored.contains("\"payname\":\"设计首期\"") && stored.contains("\"payamount\":\"3000\"")
				&& stored.contains("\"chargetype\":\"0\"") && stored.contains("\"mobile\":\"13800007361\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
