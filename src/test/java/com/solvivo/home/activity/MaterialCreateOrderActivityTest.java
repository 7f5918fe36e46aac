package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.entity.MaterialProduct;

import org.junit.BeforeClass;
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
 * 生成订单: the main materials picked in SelectMainMaterialActivity go to the server
 * (AddProductForApply) with the order's id; on success the screen closes with result 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MaterialCreateOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void completeSendsThePickedMaterialsAndCloses() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		MaterialProduct product = new MaterialProduct();
		product.id = "P301";
		product.number = "3";
		product.price = "120";
		product.BrandName = "马可波罗";
		product.SubCategoryName = "地砖";
		product.Style = "800x800";
		product.SupplyDays = "3";
		SelectMainMaterialActivity.selectedProducts.clear();
		SelectMainMaterialActivity.selectedProducts.add(product);

		// By Intent: H's MaterialOrderActivity (the notice hub's 材料申请) never shows the 主材申请 popup that opens SelectMainMaterialActivity, its only opener.
		Intent intent = new Intent(app, MaterialCreateOrderActivity.class);
		intent.putExtra("orderId", "7001");
		MaterialCreateOrderActivity activity = Robolectric.buildActivity(MaterialCreateOrderActivity.class, intent).setup().get();
		HSession.tap(activity.findViewById(R.id.ll_header_right));

		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
		assertEquals("生成订单成功", ShadowToast.getTextOfLatestToast());
		String stored = read(base + "/standin/store/hMaterialApply");
		assertTrue(stored, stored.contains("7001") && stored.contains("P301"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
