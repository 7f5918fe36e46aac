package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.ProductCategory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * 生成订单 (SelectMinorMaterialActivity opens CreateOrderActivity with the chosen materials under
 * "data" and "orderid"): the totals are shown and 完成 posts the order's materials
 * (AddAuxiliaryForApply), then the screen closes with result 777.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CreateOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void postsTheChosenMaterials() throws Exception {
		JcSession.login();
		ProductCategory.MinorMaterialInfo stone = new ProductCategory().new MinorMaterialInfo();
		stone.id = 3101;
		stone.goodCount = 2;
		stone.price = 15.5;
		ArrayList<ProductCategory.MinorMaterialInfo> chosen = new ArrayList<>();
		chosen.add(stone);
		Intent intent = new Intent(AgentApp.getInstance(), CreateOrderActivity.class);
		intent.putExtra("data", (Serializable) chosen);
		intent.putExtra("orderid", "8502");
		final CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
		assertEquals("31.00", ((TextView) activity.findViewById(R.id.tv_paytotal)).getText().toString());

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		JcSession.waitFor(() -> activity.isFinishing());
		assertEquals(777, shadowOf(activity).getResultCode());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/hAuxiliaryOrders").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8").replace(" ", "").replace("\\\"", "\"");
		}
		assertTrue(kept, kept.contains("8502") && kept.contains("\"Auxiliary\":\"3101\",\"num\":\"2.0\""));
	}
}
