package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.jc.entity.ProductInfo;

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
 * H's 退货申请 for a product of a waybill (WaybillListAndDetailFragment puts BillID, OrderID, Prodect
 * and MaterialType): the return limit comes from the server (ReturnDetail), and a return within it
 * with a description is sent (AskProductChange), kept, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyBackOrAddActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void sendsTheReturnRequest() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);

		ProductInfo product = new ProductInfo();
		product.ProductID = "9611";
		product.ProductName = "橱柜拉手";
		product.BrandName = "汇泰龙";
		Intent intent = new Intent(app, ApplyBackOrAddActivity.class);
		intent.putExtra("BillID", "B9601");
		intent.putExtra("OrderID", "9601");
		intent.putExtra("Prodect", product);
		intent.putExtra("MaterialType", "1");
		ApplyBackOrAddActivity activity = Robolectric.buildActivity(ApplyBackOrAddActivity.class, intent).setup().get();
		assertEquals("【汇泰龙】橱柜拉手", ((TextView) activity.findViewById(R.id.product_name)).getText().toString());
		View squareMeters = activity.findViewById(R.id.squaremeter_to_pice);
		long deadline = System.currentTimeMillis() + 10000;
		// The limits have come once the square-metre line (IsShowUnit 0) is hidden.
		while (squareMeters.getVisibility() != View.GONE && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.findViewById(R.id.refund).performClick();
		assertEquals("您最多可提交数量为5", ((TextView) activity.findViewById(R.id.tv_canCommit_count)).getText().toString());

		((EditText) activity.findViewById(R.id.et_count)).setText("2");
		((EditText) activity.findViewById(R.id.question_desc)).setText("拉手多送了两个");
		activity.findViewById(R.id.btn_commit).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		String sent = read(base + "/standin/store/AskProductChange").replace(" ", "");
		assertTrue(sent, sent.contains("\"BillID\":\"B9601\"") && sent.contains("\"MaterialID\":\"9611\"")
				&& sent.contains("\"AskCount\":\"2\"") && sent.contains("拉手多送了两个"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
