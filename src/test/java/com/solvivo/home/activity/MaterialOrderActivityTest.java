package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 材料 of an order (the hub's 材料申请 opens it with orderId when OrderLogic's iscanmaterial is 2): the materials
 * applied for that order and their total, as the server holds them (ApplyMaterialOrAuxiliary).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MaterialOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void listsTheOrdersMaterials() throws Exception {
		// h_manager's notice of 周先生's order 8951 (iscanmaterial 2: not the waybills of 1) opens its hub; 更多 → 材料申请
		HSession.openMain("h_manager", "h_pass135");
		EopCustomerDetailsActivity hub = HSession.hub("周先生的订单已配货", "8951");
		HSession.more(hub, "材料申请");
		MaterialOrderActivity activity = HcLogin.open(MaterialOrderActivity.class, HcLogin.next(hub));
		final ListView list = (ListView) activity.findViewById(R.id.material_list);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("￥600.0", ((TextView) activity.findViewById(R.id.tv_totalmoney)).getText().toString());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(activity));
		assertEquals("防水涂料", ((TextView) row.findViewById(R.id.tv_materialname)).getText().toString());
	}
}
