package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 材料 of an order (CustomerDetailsActivity opens it with orderId): the materials applied for that
 * order and their total, as the server holds them (ApplyMaterialOrAuxiliary).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MaterialOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheOrdersMaterials() {
		HSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), MaterialOrderActivity.class);
		intent.putExtra("orderId", "7001");
		MaterialOrderActivity activity = Robolectric.buildActivity(MaterialOrderActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.material_list);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("￥600.0", ((TextView) activity.findViewById(R.id.tv_totalmoney)).getText().toString());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(activity));
		assertEquals("防水涂料", ((TextView) row.findViewById(R.id.tv_materialname)).getText().toString());
	}
}
