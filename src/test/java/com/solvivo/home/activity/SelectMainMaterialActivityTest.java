package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 选择主材 (opened by Intent: H's MaterialOrderActivity never shows the 主材申请 popup that opens
 * it): the server's main materials are listed; only ticked and counted ones go on to 生成订单.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectMainMaterialActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	/** A ticked and counted material goes on with the order id to 生成订单; the untouched one further down stays out. */
	@Test
	public void aCountedMaterialGoesOnToTheOrder() {
		HSession.login();
		SelectMainMaterialActivity.selectedProducts.clear();
		Intent intent = new Intent(AgentApp.getInstance(), SelectMainMaterialActivity.class);
		intent.putExtra("orderId", "7001");
		SelectMainMaterialActivity activity = Robolectric.buildActivity(SelectMainMaterialActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_main_material_content);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		View row = JcSession.row(list, R.id.tv_main_material_name, "马可波罗-地砖-800x800");
		HSession.tap(row.findViewById(R.id.iv_main_material_select));
		row.findViewById(R.id.iv_number_add).performClick();

		activity.findViewById(R.id.tv_right_next).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MaterialCreateOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7001", next.getStringExtra("orderId"));
		assertEquals(1, SelectMainMaterialActivity.selectedProducts.size());
		assertEquals("P301", SelectMainMaterialActivity.selectedProducts.get(0).id);
		assertEquals("1.00", SelectMainMaterialActivity.selectedProducts.get(0).number);
	}

	/** Minus on a ticked material still at 0 leaves it at 0, so it is not sent on to the order. */
	@Test
	public void minusOnAnUncountedMaterialStaysAtZero() {
		HSession.login();
		SelectMainMaterialActivity.selectedProducts.clear();
		Intent intent = new Intent(AgentApp.getInstance(), SelectMainMaterialActivity.class);
		intent.putExtra("orderId", "7001");
		SelectMainMaterialActivity activity = Robolectric.buildActivity(SelectMainMaterialActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_main_material_content);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		View row = JcSession.row(list, R.id.tv_main_material_name, "马可波罗-地砖-800x800");
		HSession.tap(row.findViewById(R.id.iv_main_material_select));
		row.findViewById(R.id.iv_number_delete).performClick();
		assertEquals("0.00", ((TextView) row.findViewById(R.id.et_main_material_number)).getText().toString());

		activity.findViewById(R.id.tv_right_next).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("请先选择主材，才能生成订单", ShadowToast.getTextOfLatestToast());
	}
}
