package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 订单费用 of a butler's order: a design package and its style are chosen (SelectDesignPackage
 * from DesignerBag, then SelectDesignStyle), the design fee follows from the package's price per
 * square metre and the order's area, and saving posts the fees (OrderAmountUpdate) into the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OrderPayActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void choosesAPackageAndSavesTheFees() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only ButlerOrderDetalActivityNew opens this screen, and only CustomerDetailActivity opens that, which
		// only screens that no screen opens open; so the test opens it as ButlerOrderDetalActivityNew builds it
		// from the order's gjuserdetail.
		GjUserDetail order = new GjUserDetail();
		order.orderid = "8391";
		order.originarea = "100";
		order.designeramount = "0";
		order.shigongamout = "0";
		order.zhucaiamount = "0";
		order.zxstylename = "";
		order.dpname = "";
		order.iseidtdesigneramount = "1";
		order.iseditshigong = "1";
		order.iseditzhucai = "1";
		// Opened by Intent after the login: only ButlerOrderDetalActivityNew starts OrderPayActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(app, OrderPayActivity.class);
		intent.putExtra("GjUserDetail", order);
		final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();

		HSession.tap(pay.findViewById(R.id.tv_style));
		Intent packageIntent = shadowOf(pay).getNextStartedActivity();
		assertEquals(SelectDesignPackage.class.getName(), packageIntent.getComponent().getClassName());
		final SelectDesignPackage packages = Robolectric.buildActivity(SelectDesignPackage.class, packageIntent).setup().get();
		final ListView packageList = (ListView) packages.findViewById(R.id.lv_designpackege);
		HSession.waitFor(() -> packageList.getAdapter() != null && packageList.getAdapter().getCount() >= 2);
		assertEquals(2, packageList.getAdapter().getCount());
		packageList.performItemClick(null, 0, 0);
		Intent styleIntent = shadowOf(packages).getNextStartedActivity();
		assertEquals(SelectDesignStyle.class.getName(), styleIntent.getComponent().getClassName());
		SelectDesignStyle styles = Robolectric.buildActivity(SelectDesignStyle.class, styleIntent).setup().get();
		ListView styleList = (ListView) styles.findViewById(R.id.lv_designpackege);
		assertEquals(2, styleList.getAdapter().getCount());
		styleList.performItemClick(null, 1, 1);
		shadowOf(packages).receiveResult(styleIntent, shadowOf(styles).getResultCode(), shadowOf(styles).getResultIntent());
		assertTrue(packages.isFinishing());
		shadowOf(pay).receiveResult(packageIntent, shadowOf(packages).getResultCode(), shadowOf(packages).getResultIntent());

		assertEquals("精品设计包-北欧", ((TextView) pay.findViewById(R.id.tv_style)).getText().toString());
		// 80 per m2 for 100 m2.
		assertEquals("8000.00", ((EditText) pay.findViewById(R.id.et_money_design)).getText().toString());
		((EditText) pay.findViewById(R.id.et_money_work)).setText("60000");
		((EditText) pay.findViewById(R.id.et_money_zhucai)).setText("30000");
		pay.findViewById(R.id.btn_confirm_work).performClick();
		HSession.waitFor(() -> pay.isFinishing());
		assertTrue("the fees were not saved", pay.isFinishing());

		String kept;
		try (InputStream in = new URL(base + "/standin/store/hGjUserDetails").openStream()) {
			kept = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
		}
		int at = kept.indexOf("\"orderid\":\"8391\"");
		String record = kept.substring(kept.lastIndexOf('{', at), kept.indexOf('}', at) + 1);
		assertTrue(record, record.contains("\"designeramount\":\"8000.00\""));
		assertTrue(record, record.contains("\"shigongamout\":\"60000\""));
		assertTrue(record, record.contains("\"ebsstyleId\":\"8\""));
	}

	@Test
	public void backAfterTypingAFeeAsksBeforeLeaving() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		GjUserDetail order = new GjUserDetail();
		order.orderid = "8391";
		order.originarea = "100";
		order.designeramount = "0";
		order.shigongamout = "0";
		order.zhucaiamount = "0";
		order.zxstylename = "";
		order.dpname = "";
		order.iseidtdesigneramount = "1";
		order.iseditshigong = "1";
		order.iseditzhucai = "1";
		Intent intent = new Intent(app, OrderPayActivity.class);
		intent.putExtra("GjUserDetail", order);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();

		((EditText) pay.findViewById(R.id.et_money_work)).setText("60000");
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// The typed fee is not thrown away until the user answers 是否放弃本次操作.
		assertFalse("the screen closed without asking", pay.isFinishing());
	}
}
