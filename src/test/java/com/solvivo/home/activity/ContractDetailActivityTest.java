package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * The order's contract photos, as the butler order's "合同照片" opens them (orderid): the design
 * contract's photos (OrderPics, type 11) with the add cell after them, the construction
 * contract's under its tab (type 12); in edit mode a photo's delete removes it on the server
 * (DeletePic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ContractDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheContractPhotosByTypeAndDeletesOne() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// only the butler order (ButlerOrderDetalActivityNew) opens it, which only the customer details
		// open, which only screens that nothing opens (意向客户, 签约客户, 客户管理) open: opened by Intent
		Intent intent = new Intent(app, ContractDetailActivity.class);
		intent.putExtra("orderid", "8301");
		ContractDetailActivity activity = Robolectric.buildActivity(ContractDetailActivity.class, intent)
				.setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv);
		waitForCells(grid, 3);
		// The two design photos and the add cell.
		assertEquals(3, grid.getAdapter().getCount());

		HSession.tap(activity.findViewById(R.id.tv_construct));
		waitForCells(grid, 2);
		assertEquals(2, grid.getAdapter().getCount());
		activity.findViewById(R.id.tv_design).performClick();
		assertEquals(3, grid.getAdapter().getCount());

		// Edit mode: the add cell goes, each photo gets its delete button.
		activity.findViewById(R.id.ll_header_right).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_delete).getVisibility());
		first.findViewById(R.id.iv_delete).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!"删除成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
		String left = read(base + "/standin/store/hOrderPics");
		assertFalse(left, left.contains("9901"));
		assertTrue(left, left.contains("9902"));
	}

	private static void waitForCells(GridView grid, int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (grid.getAdapter().getCount() != count && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
