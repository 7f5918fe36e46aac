package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.OrderConfirmActivity;
import com.solvivo.jc.activity.ShoppingCartActivity;
import com.solvivo.jc.db.ShopItem;
import com.solvivo.jc.manager.ShopItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * 领料 (the material order's 领料): the first main-material type's products of the order from
 * ProductTypeList / ProductInfoList; 全选 sums price × count of the selectable products; the cart
 * button keeps the selection in the order's cart and opens it (J's cart), where the order is placed.
 * From the waybills' 辅材 (材料申请 of an order's hub), + opens the 辅材 tab: the first type's auxiliaries;
 * a finger on a type (辅材's or 主材's) lists its first sub-type's materials, the sub-type the screen marks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class GetMaterialActivityTest {

	@Test
	public void selectsTheTypesProductsIntoTheCart() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		Intent intent = new Intent(app, GetMaterialActivity.class);
		intent.putExtra("orderId", "8001");
		GetMaterialActivity activity = Robolectric.buildActivity(GetMaterialActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_material);
		long deadline = System.currentTimeMillis() + 10000;
		while ((list.getAdapter() == null || list.getAdapter().getCount() <= list.getHeaderViewsCount()
				+ list.getFooterViewsCount()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// 瓷砖 / 地砖: the two floor tiles, not the wall tile of the other sub-type.
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, new FrameLayout(activity));
		assertEquals("仿古地砖600x600", ((TextView) row.findViewById(R.id.tv_productname)).getText().toString());

		HSession.tap(activity.findViewById(R.id.iv_all_selected));
		assertEquals("¥2950.00", ((TextView) activity.findViewById(R.id.tv_total_money)).getText().toString());
		assertEquals("(2)", ((TextView) activity.findViewById(R.id.tv_total_count)).getText().toString());

		activity.findViewById(R.id.rl_shopping_car).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8001", next.getStringExtra("orderId"));
		List<ShopItem> cart = new ShopItemManager(app).getItems("10001", "8001", 1);
		assertEquals(2, cart.size());

		// J's cart, under H's Application: it lists the user's chosen products and places the order.
		ShoppingCartActivity cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, next).setup().get();
		assertEquals(2, ((ListView) cartScreen.findViewById(R.id.lv_shoppingcart)).getAdapter().getCount());
		cartScreen.findViewById(R.id.iv_allselected).performClick();
		assertEquals("下单（2）", ((TextView) cartScreen.findViewById(R.id.btn_placeorder)).getText().toString());
		Thread.sleep(1100);
		cartScreen.findViewById(R.id.btn_placeorder).performClick();
		Intent confirm = shadowOf(cartScreen).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		final OrderConfirmActivity order = Robolectric.buildActivity(OrderConfirmActivity.class, confirm).setup().get();
		Thread.sleep(1100);
		order.findViewById(R.id.btn_confirm).performClick();
		HSession.waitFor(order::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		String placed;
		try (InputStream in = new URL(base + "/standin/store/jPlacedOrders").openStream()) {
			placed = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(placed, placed.contains("8001"));
	}

	@Test
	public void eachTypeListsItsFirstSubtypesMaterials() throws Exception {
		StandInServer.start();
		HSession.openMain("h_manager", "h_pass135");
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		HSession.more(hub, "材料申请");
		MaterialWaybill waybill = Robolectric.buildActivity(MaterialWaybill.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView bills = (ListView) waybill.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> bills.getAdapter().getCount() > 2);
		HSession.tap(waybill.findViewById(R.id.tv_auxiliary_material));
		HSession.tap(waybill.findViewById(R.id.iv_add));
		GetMaterialActivity activity = Robolectric.buildActivity(GetMaterialActivity.class, shadowOf(waybill).getNextStartedActivity()).setup().get();

		// 辅材 (AuxiliaryTypeList): 水电辅料 / 电线's two wires (AuxiliaryInfoList), not 水管's pipe
		ListView list = (ListView) activity.findViewById(R.id.xlv_material);
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("BV2.5电线", "BV4电线")));
		HSession.tap(activity.findViewById(R.id.iv_all_selected));
		assertEquals("¥1440.00", ((TextView) activity.findViewById(R.id.tv_total_money)).getText().toString());

		// a finger on another type: the materials of its first sub-type, the one the screen marks (泥瓦辅料 / 水泥)
		HSession.tap(type(activity, "泥瓦辅料"));
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("水泥")));
		// 主材: 地板 / 实木地板's floor; back on 瓷砖, 地砖's two floor tiles, not 墙砖's wall tile
		HSession.tap(activity.findViewById(R.id.tv_product_material));
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("仿古地砖600x600", "抛光地砖800x800")));
		HSession.tap(type(activity, "地板"));
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("橡木实木地板")));
		HSession.tap(type(activity, "瓷砖"));
		HSession.waitFor(() -> shown(list).equals(Arrays.asList("仿古地砖600x600", "抛光地砖800x800")));
	}

	/** The laid-out item of the type bar that shows that name. */
	private static View type(GetMaterialActivity activity, String name) {
		return JcSession.item(activity.findViewById(R.id.hlv_type), R.id.tv_product_type, name);
	}

	/** The names the list's rows show. */
	private static List<String> shown(ListView list) {
		return JcSession.shown(list, R.id.tv_productname);
	}
}
