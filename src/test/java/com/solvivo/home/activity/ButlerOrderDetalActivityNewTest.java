package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * The steward's order as the customer's details open it (意向客户's row, then rl_ddh): the
 * server's order (gjuserdetail) with its amounts and products (orderproducts); "转成订单" asks the
 * owner to confirm (GjSendConfirmOrder type 0) and a second tap withdraws it (type 1), each
 * changing the order on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ButlerOrderDetalActivityNewTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void showsTheOrderAndConvertsItThenWithdraws() throws Exception {
		HSession.login("h_butler", "h_pass085");
		// 意向客户 (nothing in H opens it): 钱先生's row, then 订单号 in his details once they show
		IntentCustomerActivity customers = Robolectric.buildActivity(IntentCustomerActivity.class,
				new Intent(AgentApp.getInstance(), IntentCustomerActivity.class)).setup().get();
		ListView rows = (ListView) customers.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		View qian = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, new FrameLayout(customers));
		assertEquals("钱先生", ((TextView) qian.findViewById(R.id.tv_name)).getText().toString());
		HSession.tap(JcSession.row(rows, R.id.tv_name, "钱先生").findViewById(R.id.ll_item));
		CustomerDetailActivity customer = Robolectric.buildActivity(CustomerDetailActivity.class,
				shadowOf(customers).getNextStartedActivity()).setup().get();
		HSession.waitFor(() -> "钱先生".equals(text(customer, R.id.tv_name)));
		HSession.tap(customer.findViewById(R.id.rl_ddh));
		ButlerOrderDetalActivityNew activity = Robolectric.buildActivity(ButlerOrderDetalActivityNew.class,
				shadowOf(customer).getNextStartedActivity()).setup().get();
		TextView owner = (TextView) activity.findViewById(R.id.agent_name);
		ListView products = (ListView) activity.findViewById(R.id.lv_butlernew);
		long deadline = System.currentTimeMillis() + 10000;
		while ((owner.getText().length() == 0 || products.getAdapter().getCount() < 2)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("钱先生", owner.getText().toString());
		assertEquals("管家新苑", text(activity, R.id.tv_butlernew_loupancontent));
		assertEquals("86000元", text(activity, R.id.tv_butlernewpayZ));
		assertEquals("50000元", text(activity, R.id.tv_butlernewshigong));
		assertEquals(2, products.getAdapter().getCount());
		View row = products.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("客厅", ((TextView) row.findViewById(R.id.tv_butlernewadaptertoilet)).getText().toString());
		assertEquals("x45", ((TextView) row.findViewById(R.id.tv_butlernewadapternum)).getText().toString());
		assertEquals("请确认已与业主详情沟通", text(activity, R.id.tv_changecontent));

		convert(activity, "操作成功，等待业主确认");
		assertEquals("等待业主确认中", text(activity, R.id.tv_changecontent));
		assertTrue(read(base + "/standin/store/hGjUserDetails").contains("\"issendconfirm\":\"0\""));

		convert(activity, "操作成功，已取消转为订单");
		assertEquals("请确认已与业主详情沟通", text(activity, R.id.tv_changecontent));
		assertTrue(read(base + "/standin/store/hGjUserDetails").contains("\"issendconfirm\":\"-1\""));
	}

	private static void convert(ButlerOrderDetalActivityNew activity, String done) throws Exception {
		ShadowToast.reset();
		HSession.tap(activity.findViewById(R.id.Rl_change_dan));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(done, ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
