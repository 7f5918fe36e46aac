package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.ProductCategory.MinorMaterialInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/**
 * 选择辅材 (MaterialOrderActivity's type menu opens it with orderid): the server's auxiliary
 * materials (AuxiliaryCategoryList, AuxiliaryList) are listed; a ticked and counted one goes on
 * with the order id to 生成订单 (CreateOrderActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectMinorMaterialActivityTest {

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
		Intent intent = new Intent(AgentApp.getInstance(), SelectMinorMaterialActivity.class);
		intent.putExtra("orderid", "8501");
		SelectMinorMaterialActivity activity = Robolectric.buildActivity(SelectMinorMaterialActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_mimor_material_info);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, list);
		assertEquals("东鹏-石材-大理石", ((TextView) row.findViewById(R.id.tv_minor_material)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_minor_material, "东鹏-石材-大理石").findViewById(R.id.iv_minor_material_select));
		row.findViewById(R.id.iv_number_add).performClick();
		activity.findViewById(R.id.ll_header_right).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8501", next.getStringExtra("orderid"));
		@SuppressWarnings("unchecked")
		List<MinorMaterialInfo> chosen = (List<MinorMaterialInfo>) next.getSerializableExtra("data");
		assertEquals(1, chosen.size());
		assertEquals(3101, chosen.get(0).id);
		assertEquals(1.0, chosen.get(0).goodCount, 0.001);
	}

	/** Minus on a ticked material still at 0 leaves it at 0, so it is not sent on to the order. */
	@Test
	public void minusOnAnUncountedMaterialStaysAtZero() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), SelectMinorMaterialActivity.class);
		intent.putExtra("orderid", "8501");
		SelectMinorMaterialActivity activity = Robolectric.buildActivity(SelectMinorMaterialActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_mimor_material_info);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		View row = JcSession.row(list, R.id.tv_minor_material, "东鹏-石材-大理石");
		HSession.tap(row.findViewById(R.id.iv_minor_material_select));
		row.findViewById(R.id.iv_number_delete).performClick();
		assertEquals("0.0", ((TextView) row.findViewById(R.id.et_minor_material_count)).getText().toString());

		activity.findViewById(R.id.ll_header_right).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("请先选择材料", ShadowToast.getTextOfLatestToast());
	}
}
