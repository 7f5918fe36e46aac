package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ProductCategory;
import com.solvivo.jc.entity.ProductCategory.MinorMaterialInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import standin.StandInServer;

/**
 * The order of auxiliary materials (opened with the chosen materials as "data" and the order id,
 * as the material picker does): only the materials with a count are ordered, with their total
 * count and price; "完成" sends them (AddAuxiliaryForApply) and closes with result 777.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CreateOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void ordersTheCountedMaterials() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// no code opens H's order form (J's material picker opens J's own): opened by Intent with its extras
		ProductCategory category = new ProductCategory();
		ArrayList<MinorMaterialInfo> chosen = new ArrayList<MinorMaterialInfo>();
		chosen.add(material(category, 3101, "水泥", 3, 25.5));
		chosen.add(material(category, 3102, "沙子", 0, 10));
		chosen.add(material(category, 3103, "瓷砖胶", 2, 40));
		// Opened by Intent after the login: nothing in the program starts CreateOrderActivity.
		Intent intent = new Intent(app, CreateOrderActivity.class);
		intent.putExtra("data", (Serializable) chosen);
		intent.putExtra("orderid", "8501");
		CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();

		assertEquals(2, ((ListView) activity.findViewById(R.id.lv_create_order)).getAdapter().getCount());
		assertEquals("5.00", ((TextView) activity.findViewById(R.id.tv_ordercount)).getText().toString());
		assertEquals("156.50", ((TextView) activity.findViewById(R.id.tv_paytotal)).getText().toString());

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(777, shadowOf(activity).getResultCode());
		String sent = read(base + "/standin/store/hAuxiliaryOrders");
		assertTrue(sent, sent.contains("8501") && sent.contains("3101") && sent.contains("3103"));
		assertFalse(sent, sent.contains("3102"));
	}

	private static MinorMaterialInfo material(ProductCategory category, int id, String name, double count,
			double price) {
		MinorMaterialInfo m = category.new MinorMaterialInfo();
		m.id = id;
		m.brandname = "测试品牌";
		m.auxiliarycategoryname = name;
		m.texture = name;
		m.goodCount = count;
		m.price = price;
		return m;
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
