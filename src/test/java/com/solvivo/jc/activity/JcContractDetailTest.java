package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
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

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 合同详情 (ContractDetailActivity; nothing in J starts it, the host opens it with orderId): the
 * design contract's photos (OrderPics, type 11) with the add cell after them; in edit mode a
 * photo's delete removes it on the server (DeletePic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcContractDetailTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheContractPhotosAndDeletesOne() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts ContractDetailActivity.
		Intent intent = new Intent(AgentApp.getInstance(), ContractDetailActivity.class);
		intent.putExtra("orderId", "8302");
		ContractDetailActivity activity = Robolectric.buildActivity(ContractDetailActivity.class, intent).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gv);
		JcSession.waitFor(() -> grid.getAdapter().getCount() == 3);
		// the two design photos and the add cell
		assertEquals(3, grid.getAdapter().getCount());

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, new FrameLayout(activity));
		first.findViewById(R.id.iv_delete).performClick();
		JcSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
		String left;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/hOrderPics").openStream()) {
			left = new String(in.readAllBytes(), "UTF-8");
		}
		assertFalse(left, left.contains("9911"));
		assertTrue(left, left.contains("9912"));
	}
}
