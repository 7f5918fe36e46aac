package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.MaterialProduct;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 生成订单 (SelectMainMaterialActivity opens it with orderId after main materials were picked
 * into its selectedProducts): 完成 posts the order with each product and its quantity
 * (AddProductForApply) and closes with result 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MaterialCreateOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void postsThePickedProducts() throws Exception {
		JcSession.login();
		MaterialProduct product = new MaterialProduct();
		product.id = "P302";
		product.number = "4";
		product.price = "120";
		product.BrandName = "马可波罗";
		product.SubCategoryName = "地砖";
		product.Style = "800x800";
		product.SupplyDays = "3";
		SelectMainMaterialActivity.selectedProducts.clear();
		SelectMainMaterialActivity.selectedProducts.add(product);
		Intent intent = new Intent(AgentApp.getInstance(), MaterialCreateOrderActivity.class);
		intent.putExtra("orderId", "7002");
		final MaterialCreateOrderActivity activity = Robolectric.buildActivity(MaterialCreateOrderActivity.class, intent).setup().get();
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
		assertEquals("生成订单成功", ShadowToast.getTextOfLatestToast());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/hMaterialApply").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "").replace("\\", "");
		}
		assertTrue(sent, sent.contains("\"orderid\":\"7002\"") && sent.contains("\"productId\":\"P302\"")
				&& sent.contains("\"quantity\":\"4\""));
	}
}
