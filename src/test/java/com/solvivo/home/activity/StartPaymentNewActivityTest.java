package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.jc.db.RoleSubAuthDBInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * 收款（合作） (EopCustomerDetailsActivity opens it with zxbid and orderId): the amount to collect
 * comes from PayInfo, the ways offered are the user's 合作者提出价格 permission, and with a way
 * chosen the collection request is sent (NormalPay) and the screen closes. Nothing is paid here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class StartPaymentNewActivityTest {

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void collectionIsRequestedWithTheChosenWay() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);
		List<ItemInfo> types = new ArrayList<ItemInfo>();
		ItemInfo design = new ItemInfo();
		design.id = "0";
		design.name = "设计费";
		types.add(design);
		ItemInfo build = new ItemInfo();
		build.id = "1";
		build.name = "施工费";
		types.add(build);
		new ToolsDatabaseManager(app, "paynote_paytype").InsertToolsTable(types, "paynote_paytype");
		RoleSubAuthDBInfo price = new RoleSubAuthDBInfo();
		price.setSoufunid("10001");
		price.setType(0);
		price.setCONSTCODE("teamworkprice");
		price.setExStr("{\"在线支付\":\"0\",\"现金\":\"1\"}");
		List<RoleSubAuthDBInfo> auths = new ArrayList<RoleSubAuthDBInfo>();
		auths.add(price);
		new AuthDBManager(app).saveRoleSubAuths(auths);

		Intent intent = new Intent(app, StartPaymentNewActivity.class);
		intent.putExtra("zxbid", "6205");
		intent.putExtra("orderId", "7705");
		final StartPaymentNewActivity activity = Robolectric.buildActivity(StartPaymentNewActivity.class, intent)
				.setup().get();
		final TextView total = (TextView) activity.findViewById(R.id.et_total_money);
		idleUntil(() -> total.getText().length() > 0);
		assertEquals("8000.00", total.getText().toString());

		// The receive types as the grid draws them (施工费 comes fixed and chosen).
		GridView kinds = (GridView) activity.findViewById(R.id.gv_payment_receive_type);
		for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
			kinds.getAdapter().getView(i, null, kinds);
		}
		ListView ways = (ListView) activity.findViewById(R.id.lv_payment_type);
		ways.getAdapter().getView(1, null, ways).findViewById(R.id.ll_pay_type_item_parent).performClick();
		activity.findViewById(R.id.bt_start_pay).performClick();
		idleUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
		String sent = read(base + "/standin/store/NormalPay").replace(" ", "");
		assertTrue(sent, sent.contains("\"OrderId\":\"7705\"") && sent.contains("\"Chargetype\":\"1\"")
				&& sent.contains("\"PayType\":\"1\"") && sent.contains("\"PayAmount\":\"8000.00\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
