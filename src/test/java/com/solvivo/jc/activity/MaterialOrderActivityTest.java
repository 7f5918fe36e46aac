package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandInServer;

/**
 * J's 材料 of an order (the customer details' 材料申请 opens it with orderId when iscanmaterial is 2): the materials
 * applied for that order and their total, as the server holds them (ApplyMaterialOrAuxiliary); its 领料 (GetMaterialActivity).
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
		JcSession.settle();
	}

	/** The 客户 tab's 何先生 (order 7621, iscanmaterial 2: not the waybills of 1), then the hub's 材料申请. */
	static MaterialOrderActivity open() {
		return HcLogin.open(MaterialOrderActivity.class,
				JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub("何先生"), "材料申请"));
	}

	@Test
	public void listsTheOrdersMaterials() {
		MaterialOrderActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.material_list);
		JcSession.waitFor(() -> JcSession.count(list) == 1);
		assertEquals(1, JcSession.count(list));
		assertEquals("￥700.0", ((TextView) activity.findViewById(R.id.tv_totalmoney)).getText().toString());
	}

	@Test
	public void aTypeListsItsFirstSubtypesMaterials() {
		// 领料 (the header's right): 瓷砖 / 地砖's floor tiles; a finger on 地板 lists 实木地板's floor, the sub-type
		// the screen marks; back on 瓷砖, 地砖's again, not 墙砖's wall tile
		MaterialOrderActivity order = open();
		HSession.tap(order.findViewById(R.id.ll_materialorder_right));
		GetMaterialActivity activity = HcLogin.open(GetMaterialActivity.class, HcLogin.next(order));
		ListView list = (ListView) activity.findViewById(R.id.xlv_material);
		JcSession.waitFor(() -> JcSession.shown(list, R.id.tv_productname).equals(Arrays.asList("仿古地砖600x600", "抛光地砖800x800")));
		HSession.tap(JcSession.item(activity.findViewById(R.id.hlv_type), R.id.tv_product_type, "地板"));
		JcSession.waitFor(() -> JcSession.shown(list, R.id.tv_productname).equals(Arrays.asList("橡木实木地板")));
		HSession.tap(JcSession.item(activity.findViewById(R.id.hlv_type), R.id.tv_product_type, "瓷砖"));
		JcSession.waitFor(() -> JcSession.shown(list, R.id.tv_productname).equals(Arrays.asList("仿古地砖600x600", "抛光地砖800x800")));
	}
}
