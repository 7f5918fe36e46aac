package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * 选择主材 (MaterialOrderActivity's type menu opens it with orderId): the server's main
 * materials (ProductCategoryList, ProductList) are listed; a ticked and counted one goes on with
 * the order id to 生成订单 (MaterialCreateOrderActivity).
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
		JcSession.settle();
	}

	@Test
	public void aCountedMaterialGoesOnToTheOrder() {
		JcSession.login();
		SelectMainMaterialActivity.selectedProducts.clear();
		Intent intent = new Intent(AgentApp.getInstance(), SelectMainMaterialActivity.class);
		intent.putExtra("orderId", "7003");
		SelectMainMaterialActivity activity = Robolectric.buildActivity(SelectMainMaterialActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_main_material_content);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		ListAdapter rows = JcSession.rows(list);
		View row = rows.getView(0, null, list);
		assertEquals("马可波罗-地砖-800x800", ((TextView) row.findViewById(R.id.tv_main_material_name)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_main_material_name, "马可波罗-地砖-800x800").findViewById(R.id.iv_main_material_select));
		row.findViewById(R.id.iv_number_add).performClick();
		activity.findViewById(R.id.tv_right_next).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MaterialCreateOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7003", next.getStringExtra("orderId"));
		assertEquals(1, SelectMainMaterialActivity.selectedProducts.size());
		assertEquals("P301", SelectMainMaterialActivity.selectedProducts.get(0).id);
		assertEquals(1.0, Double.parseDouble(SelectMainMaterialActivity.selectedProducts.get(0).number), 0.001);
	}

	@Test
	public void digitsPastedPastFourAreTakenBack() {
		JcSession.login();
		SelectMainMaterialActivity.selectedProducts.clear();
		Intent intent = new Intent(AgentApp.getInstance(), SelectMainMaterialActivity.class);
		intent.putExtra("orderId", "7003");
		SelectMainMaterialActivity activity = Robolectric.buildActivity(SelectMainMaterialActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_main_material_content);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		HSession.tap(JcSession.row(list, R.id.tv_main_material_name, "马可波罗-地砖-800x800").findViewById(R.id.iv_main_material_select));
		EditText count = (EditText) JcSession.row(list, R.id.tv_main_material_name, "马可波罗-地砖-800x800")
				.findViewById(R.id.et_main_material_number);
		count.setText("1234");
		count.setSelection(4);
		// two digits pasted after the four
		count.getText().insert(4, "56");
		assertEquals("1234", count.getText().toString());
		assertEquals("整数最多只能输入四位", ShadowToast.getTextOfLatestToast());
	}

	/** Minus on a ticked material still at 0 leaves it at 0, so it is not sent on to the order. */
	@Test
	public void minusOnAnUncountedMaterialStaysAtZero() {
		JcSession.login();
		SelectMainMaterialActivity.selectedProducts.clear();
		Intent intent = new Intent(AgentApp.getInstance(), SelectMainMaterialActivity.class);
		intent.putExtra("orderId", "7003");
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
