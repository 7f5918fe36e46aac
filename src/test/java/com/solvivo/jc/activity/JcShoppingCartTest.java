package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.manager.ShopItemManager;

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
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 购物车 (GetMaterialActivity saves the chosen main materials and opens ShoppingCartActivity with
 * from=1 and orderId): selecting all sums count x price, 下单 opens OrderConfirmActivity with that
 * total, and its confirm posts the order lines (PlaceOrder) and hands MaterialWaybill back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcShoppingCartTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static ShopItem item(String id, String name, String price, String count) {
		ShopItem s = new ShopItem();
		s.setProductID(id);
		s.setProductName(name);
		s.setBrandName("测试品牌");
		s.setModel("M1");
		s.setStandard("600x600");
		s.setUnit("片");
		s.setPrice(price);
		s.setCount(count);
		s.setIsChangeUnit("0");
		s.setIsCanChangeNum("1");
		s.setIsHasPlaceOrder("0");
		s.setIsZhuCai(1);
		s.setOrderId("7301");
		s.setSoufunid(AgentApp.getInstance().getUserInfo2().soufunid);
		return s;
	}

	@Test
	public void selectedMaterialsAreOrderedWithTheirTotal() throws Exception {
		JcSession.login();
		List<ShopItem> chosen = new ArrayList<ShopItem>();
		chosen.add(item("91001", "地砖", "12.5", "2"));
		chosen.add(item("91002", "墙砖", "3", "1"));
		new ShopItemManager(AgentApp.getInstance()).saveShopItems(chosen);

		Intent intent = new Intent(AgentApp.getInstance(), ShoppingCartActivity.class);
		intent.putExtra("from", 1);
		intent.putExtra("orderId", "7301");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
		assertEquals(2, ((ListView) cart.findViewById(R.id.lv_shoppingcart)).getAdapter().getCount());
		HSession.tap(cart.findViewById(R.id.btn_placeorder));
		assertEquals("您还未选择材料哦", ShadowToast.getTextOfLatestToast());

		cart.findViewById(R.id.iv_allselected).performClick();
		assertEquals("¥ 28.00", ((TextView) cart.findViewById(R.id.tv_totalamount)).getText().toString());
		assertEquals("下单（2）", ((Button) cart.findViewById(R.id.btn_placeorder)).getText().toString());
		Thread.sleep(1100);
		cart.findViewById(R.id.btn_placeorder).performClick();
		Intent confirm = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("28.00", confirm.getStringExtra("totalamount"));

		final OrderConfirmActivity order = Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get();
		assertEquals(2, ((ListView) order.findViewById(R.id.lv_orderdetails)).getAdapter().getCount());
		Thread.sleep(1100);
		order.findViewById(R.id.btn_confirm).performClick();
		JcSession.waitFor(() -> order.isFinishing());
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(107, shadowOf(order).getResultCode());
		assertEquals(MaterialWaybill.class.getName(), shadowOf(order).getResultIntent().getComponent().getClassName());

		String posted;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/jPlacedOrders").openStream()) {
			posted = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(posted, posted.contains("7301") && posted.contains("91001") && posted.contains("91002"));
	}
}
