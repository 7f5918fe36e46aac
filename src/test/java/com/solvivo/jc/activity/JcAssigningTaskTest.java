package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * 分配工人 (派活 in the customer details, with the order id): the order's workers the server
 * answers (OrderWorkerList) are shown; deleting one and tapping 完成 takes it off the order
 * (DelOrderWorker); choosing one of the group's other workers and tapping 完成 puts it on the order
 * (AddOrderWorker).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcAssigningTaskTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String assigned(String orderId, String workerCode) {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/order_workers").openStream()) {
			JsonArray all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			for (int i = 0; i < all.size(); i++) {
				JsonObject o = all.get(i).getAsJsonObject();
				if (orderId.equals(o.get("OrderId").getAsString()) && workerCode.equals(o.get("WorkerCode").getAsString())) {
					return o.get("assigned").getAsString();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	@Test
	public void deletingAWorkerTakesItOffTheOrder() {
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub("李女士");
		assertEquals("7002", hub.getIntent().getStringExtra("orderId"));
		AssigningTaskActivity activity = Robolectric.buildActivity(AssigningTaskActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "派活")).setup().get();
		final GridView workers = (GridView) activity.findViewById(R.id.gv_select_members);
		JcSession.waitFor(() -> workers.getAdapter().getCount() == 4);
		// Two workers, then the add and the delete tile.
		assertEquals(4, workers.getAdapter().getCount());
		assertEquals("吴电工", ((TextView) workers.getAdapter().getView(0, null, workers).findViewById(R.id.tv_name)).getText().toString());

		JcSession.waitFor(() -> workers.getChildCount() == 4);
		HSession.tap(workers.getChildAt(3).findViewById(R.id.iv_head));
		View first = workers.getAdapter().getView(0, null, workers);
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_delect).getVisibility());
		first.findViewById(R.id.iv_delect).performClick();
		// 完成: its 正在提交 dialog closes when the list the server answers after the change is shown
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.ll_header_right).performClick();
		JcSession.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, workers.getAdapter().getCount());
		assertEquals("郑瓦工", ((TextView) workers.getAdapter().getView(0, null, workers).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("0", assigned("7002", "W3301"));
		assertEquals("1", assigned("7002", "W3302"));
	}

	/** 派活 from a 经理's hub (order 7001, no workers yet): a worker of the pool chosen and 完成 shows on the order. */
	@Test
	public void aWorkerChosenFromThePoolShowsOnTheOrder() {
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		AssigningTaskActivity activity = Robolectric.buildActivity(AssigningTaskActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "派活")).setup().get();
		final GridView workers = (GridView) activity.findViewById(R.id.gv_select_members);
		final GridView pool = (GridView) activity.findViewById(R.id.gv_unselected_members);
		JcSession.waitFor(() -> pool.getAdapter().getCount() == 3);
		// no worker yet: only the add tile
		assertEquals(1, workers.getAdapter().getCount());
		JcSession.waitFor(() -> workers.getChildCount() == 1);
		HSession.tap(workers.getChildAt(0).findViewById(R.id.iv_head));
		for (int i = 0; i < pool.getAdapter().getCount(); i++) {
			View worker = pool.getAdapter().getView(i, null, pool);
			if ("周木工".equals(((TextView) worker.findViewById(R.id.tv_name)).getText().toString())) {
				worker.findViewById(R.id.iv_delect).performClick();
			}
		}
		activity.findViewById(R.id.ll_header_right).performClick();
		JcSession.waitFor(() -> workers.getAdapter().getCount() == 3);
		assertEquals("周木工", ((TextView) workers.getAdapter().getView(0, null, workers).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(2, pool.getAdapter().getCount());
		assertEquals("1", assigned("7001", "W3303"));
	}

	/** A worker marked for deletion and not yet sent: Back asks 是否放弃本次修改 and stays on the screen. */
	@Test
	public void backWithAnUnsentChangeAsksFirst() {
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub("李女士");
		AssigningTaskActivity activity = Robolectric.buildActivity(AssigningTaskActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "派活")).setup().get();
		final GridView workers = (GridView) activity.findViewById(R.id.gv_select_members);
		JcSession.waitFor(() -> workers.getAdapter().getCount() >= 3 && workers.getChildCount() == workers.getAdapter().getCount());
		HSession.tap(workers.getChildAt(workers.getChildCount() - 1).findViewById(R.id.iv_head));
		workers.getAdapter().getView(0, null, workers).findViewById(R.id.iv_delect).performClick();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}
}
