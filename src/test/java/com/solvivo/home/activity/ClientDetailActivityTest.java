package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

/**
 * Completing a customer's details, opened from CustomerDetailsActivity with the order and the owner:
 * the form shows what the server answers (UserDetail); a changed name is saved (UpdateUser) with the
 * rest of the record, the screen closes with result 233 and the form opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void savesTheChangedName() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		Intent intent = new Intent(app, ClientDetailActivity.class);
		intent.putExtra("orderId", "6301");
		intent.putExtra("ownersoufunid", 88001);
		ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class, intent).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.et_clientname);
		EditText area = (EditText) activity.findViewById(R.id.et_area);
		long deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("客户钱女士", name.getText().toString());
		assertEquals("89.5", area.getText().toString());

		name.setText("客户钱女士二");
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(233, shadowOf(activity).getResultCode());
		// the server keeps it: the form opened again shows the saved name
		ClientDetailActivity again = Robolectric.buildActivity(ClientDetailActivity.class, intent).setup().get();
		final EditText name2 = (EditText) again.findViewById(R.id.et_clientname);
		deadline = System.currentTimeMillis() + 10000;
		while (name2.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("客户钱女士二", name2.getText().toString());
	}

	/**
	 * h_manager's notice of 张先生's order 7001 (taked 1: H's order hub) → 更多 → 完善客情 → 客户等级: B offers B's
	 * labels (the rank's code in AllSelectItem), one picked is saved (保存成功) and the form reopened shows B; C offers C's.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachRankOffersItsOwnLabelsAndThePickedRankIsKept() throws Exception {
		HSession.openMain("h_manager", "h_pass135");
		NotificationActivity notices = HSession.notice("张先生的订单请完善客情", "7001", "1");
		HSession.tap(JcSession.row((ListView) notices.findViewById(R.id.xlv), R.id.tv_notification, "张先生的订单请完善客情")
				.findViewById(R.id.tv_notification));
		CustomerDetailsActivity hub = Robolectric.buildActivity(CustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.waitFor(() -> power.getChildCount() > 3);

		ClientDetailActivity form = open(hub);
		View labels = pickRank(form, 2, "B");
		HSession.waitFor(() -> "确定|比价中|预算有限|".equals(JcSession.texts(labels)));
		ArrayList<View> label = new ArrayList<View>();
		labels.findViewsWithText(label, "比价中", View.FIND_VIEWS_WITH_TEXT);
		HSession.tap(label.get(0));
		HSession.tap(JcSession.findButton(labels, "确定"));
		HSession.tap(form.findViewById(R.id.ll_header_right));
		HSession.waitFor(form::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		ClientDetailActivity again = open(hub);
		assertEquals("B", ((TextView) again.findViewById(R.id.tv_class)).getText().toString());
		View others = pickRank(again, 3, "C");
		HSession.waitFor(() -> "确定|暂无计划|仅咨询|".equals(JcSession.texts(others)));
	}

	/** The hub's 更多 → 完善客情: the form, once its record has filled it. */
	private static ClientDetailActivity open(CustomerDetailsActivity hub) {
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.tap(power.getChildAt(power.getChildCount() - 1));
		ListView more = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		HSession.tap(JcSession.row(more, R.id.tv_cuspop, "完善客情").findViewById(R.id.ll_cuspop));
		ClientDetailActivity form = Robolectric.buildActivity(ClientDetailActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		HSession.waitFor(() -> ((EditText) form.findViewById(R.id.et_clientname)).getText().length() > 0);
		return form;
	}

	/** 客户等级 turned to that rank (its place among the ranks) and confirmed: the labels page it opens. */
	private static View pickRank(ClientDetailActivity form, int at, String rank) {
		HSession.tap(form.findViewById(R.id.ll_class));
		View picker = shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
		HSession.turn(picker, R.id.lv_text, at, rank);
		HSession.tap(picker.findViewById(R.id.tv_confirm));
		assertEquals(rank, ((TextView) form.findViewById(R.id.tv_class)).getText().toString());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}
}
