package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * An order's main materials (order details' 主材): the rooms and their products from
 * orderproducts with the order's total; 添加 on a room opens the material library for that
 * order and room; 提交 (after the confirm dialog) posts the products with their rooms as
 * updateOrderProducts and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MaterialListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheRoomsProductsAndSubmitsThem() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only ButlerOrderDetalActivity and ButlerOrderDetalActivityNew open this screen, and only screens that
		// no screen opens (OrderManagerActivity, CustomerDetailActivity) open those; so the test opens it.
		Intent intent = new Intent(app, MaterialListActivity.class);
		intent.putExtra("orderid", "7501");
		ActivityController<MaterialListActivity> controller = Robolectric
				.buildActivity(MaterialListActivity.class, intent).setup();
		final MaterialListActivity activity = controller.get();
		ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.lv);
		final ExpandableListAdapter rooms = lv.getExpandableListAdapter();
		HSession.waitFor(() -> rooms.getGroupCount() > 0);

		// One room with its two products and the placeholder row for adding; the order's total.
		assertEquals(1, rooms.getGroupCount());
		assertEquals(3, rooms.getChildrenCount(0));
		assertEquals("1250.00", ((TextView) activity.findViewById(R.id.tv_allmoney)).getText().toString());
		View room = rooms.getGroupView(0, true, null, new FrameLayout(activity));
		assertEquals("客厅", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
		View product = rooms.getChildView(0, 0, false, null, new FrameLayout(activity));
		assertEquals("仿古地砖", ((TextView) product.findViewById(R.id.tv_name)).getText().toString());
		// "元/平米" shows as its unit only.
		assertEquals("平米", ((TextView) product.findViewById(R.id.tv_unit)).getText().toString());
		View sum = rooms.getChildView(0, 2, true, null, new FrameLayout(activity));
		assertEquals("2", ((TextView) sum.findViewById(R.id.tv_count)).getText().toString());

		HSession.tap(JcSession.row(lv, R.id.tv_title, "客厅").findViewById(R.id.btn_add));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MaterialLibraryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7501", next.getStringExtra("orderid"));
		assertEquals(0, next.getIntExtra("position", -1));

		activity.findViewById(R.id.btn_confirm).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_ok).performClick();
		HSession.waitFor(activity::isFinishing);

		assertTrue(activity.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String sent = read(base + "/standin/store/hMaterialUpdates");
		assertTrue(sent, sent.contains("7501") && sent.contains("7511") && sent.contains("7512")
				&& sent.contains("RoomId") && sent.contains("75"));
		controller.destroy();
	}

	@Test
	public void backAfterDeletingAProductAsksBeforeLeaving() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		Intent intent = new Intent(app, MaterialListActivity.class);
		intent.putExtra("orderid", "7501");
		ActivityController<MaterialListActivity> controller = Robolectric
				.buildActivity(MaterialListActivity.class, intent).setup();
		MaterialListActivity activity = controller.get();
		ExpandableListAdapter rooms = ((ExpandableListView) activity.findViewById(R.id.lv)).getExpandableListAdapter();
		HSession.waitFor(() -> rooms.getGroupCount() > 0);

		// 编辑, then the delete mark of the room's first product
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		rooms.getChildView(0, 0, false, null, new FrameLayout(activity)).findViewById(R.id.iv_choose).performClick();
		assertEquals(2, rooms.getChildrenCount(0));

		// The back key asks whether to give up the change, and the screen stays until answered.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btn_ok).performClick();
		assertTrue(activity.isFinishing());
		controller.destroy();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
