package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 筛选 of the potential customers (PotentialCustomerActivity's 筛选, request 202, type 2): the house
 * status, use and layout dictionaries are offered, and 确定 returns the chosen status id and its
 * position with result code 250.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ScreeningActivity01Test {

	private static void seed(AgentApp app, String table, String... names) {
		List<ItemInfo> items = new ArrayList<ItemInfo>();
		for (String name : names) {
			ItemInfo item = new ItemInfo();
			item.id = table.substring(0, 2) + (items.size() + 1);
			item.name = name;
			items.add(item);
		}
		new ToolsDatabaseManager(app, table).InsertToolsTable(items, table);
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void confirmReturnsTheChosenStatus() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		seed(app, "housestatus", "毛坯", "精装");
		seed(app, "houseuse", "自住", "出租");
		seed(app, "roomtype", "两居", "三居");

		// As PotentialCustomerActivity opens it with no filter yet; nothing opens that or IntentCustomerActivity: by Intent.
		Intent intent = new Intent(app, ScreeningActivity01.class);
		intent.putExtra("edit_msg", "");
		intent.putExtra("type", "2");
		ActivityController<ScreeningActivity01> controller = Robolectric.buildActivity(ScreeningActivity01.class, intent)
				.create();
		ScreeningActivity01 activity = controller.get();
		// Found before the grids draw their cells (whose layout repeats these ids).
		GridView states = (GridView) activity.findViewById(R.id.screen_grid_houseState);
		GridView styles = (GridView) activity.findViewById(R.id.screen_grid_houseStyle);
		View sure = activity.findViewById(R.id.screen_sure);
		controller.start().resume().visible();
		HSession.waitFor(() -> styles.getAdapter().getCount() > 0);
		assertEquals(2, states.getAdapter().getCount());
		assertEquals("精装", states.getAdapter().getItem(1));

		states.performItemClick(null, 1, 1);
		HSession.tap(sure);

		assertTrue(activity.isFinishing());
		assertEquals(250, shadowOf(activity).getResultCode());
		Intent back = shadowOf(activity).getResultIntent();
		assertEquals("ho2", back.getStringExtra("houseState"));
		assertEquals("1", back.getStringExtra("ihouseState"));
	}
}
