package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 材料 of an order (the customer details open it with orderId): the materials applied for that
 * order and their total, as the server holds them (ApplyMaterialOrAuxiliary).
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

	/** The 客户 tab's 李女士 (order 7002), then the hub's 材料申请. */
	static MaterialOrderActivity open() {
		return Robolectric.buildActivity(MaterialOrderActivity.class,
				JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub("李女士"), "材料申请")).setup().get();
	}

	@Test
	public void listsTheOrdersMaterials() {
		MaterialOrderActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.material_list);
		JcSession.waitFor(() -> JcSession.count(list) == 1);
		assertEquals(1, JcSession.count(list));
		assertEquals("￥700.0", ((TextView) activity.findViewById(R.id.tv_totalmoney)).getText().toString());
	}
}
