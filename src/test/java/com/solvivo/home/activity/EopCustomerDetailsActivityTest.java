package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.StandInServer;

/**
 * 客户详情, opened from a notification with the order's id: the screen asks the server
 * (CustomerDetailNew) for that order's customer and shows the owner at the head of its list, whose
 * 邀请下载 sends the owner the invitation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EopCustomerDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheCustomerTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		assertTrue(showsOwner(app, "7001", "详情业主"));
		// each order its own owner
		assertTrue(showsOwner(app, "7002", "李女士"));
	}

	/** An order whose 定金 is paid, the server naming its payment type as text (微信支付): its customer is shown. */
	@Test
	public void anOrderWithAPaidDepositShowsItsCustomer() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		assertTrue(showsOwner(app, "7005", "郑先生"));
	}

	/** The screen, showing one order, is handed another order: it shows that order's owner. */
	@Test
	public void aNewIntentShowsItsOrder() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		ActivityController<EopCustomerDetailsActivity> controller = Robolectric.buildActivity(EopCustomerDetailsActivity.class,
				new Intent(app, EopCustomerDetailsActivity.class).putExtra("orderId", "7001")).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lv);
		HSession.waitFor(() -> shows(list.getAdapter().getView(1, null, list), "详情业主"));
		HSession.awaitAnswers();
		controller.pause().newIntent(new Intent(app, EopCustomerDetailsActivity.class).putExtra("orderId", "7002")).resume();
		HSession.waitFor(() -> shows(list.getAdapter().getView(1, null, list), "李女士"));
		// The reload the resume starts a second later answers before the test ends.
		HSession.settle();
		HSession.awaitAnswers();
	}

	/**
	 * A 派单员, whose one right on an order is 分派订单, opens from a notice the hub of an order that may not be
	 * assigned (iscantaskorder 0): the hub shows its owner and offers no action.
	 */
	@Test
	public void anOrderThatMayNotBeAssignedOffersADispatcherNoAction() throws Exception {
		HSession.openMain("h_paidan", "h_pass693");
		NotificationActivity notices = HSession.notice("详情业主的订单待分派", "7001", "4");
		HSession.tap(JcSession.row((ListView) notices.findViewById(R.id.xlv), R.id.tv_notification, "详情业主的订单待分派").findViewById(R.id.tv_notification));
		EopCustomerDetailsActivity hub = Robolectric.buildActivity(EopCustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ListView list = (ListView) hub.findViewById(R.id.lv);
		HSession.waitFor(() -> shows(list.getAdapter().getView(1, null, list), "详情业主"));
		HSession.awaitAnswers();
		assertEquals(0, ((ViewGroup) hub.findViewById(R.id.ll_power)).getChildCount());
	}

	/**
	 * 申请验收 (the 工长's) on 吴女士's signed order: the picker refuses the time the order has booked (ReservationList) and
	 * books a free one (BusinessAskAcceptance), each turned to on the picker's wheels; also when the stand-in's seed
	 * was dated the day before (a run started before midnight): its booked time follows the day.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels measure their text: 0 px in the legacy graphics
	public void booksAFreeAcceptanceTime() throws Exception {
		new URL(StandInServer.start() + "/standin/yesterday").openStream().close();
		HSession.openMain("h_gongzhang", "h_pass864");
		EopCustomerDetailsActivity hub = HSession.hub("吴女士的装修保已签约", "8971");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals("此时间段已经预约", pick(hub, day, 0));
		assertEquals("系统成功通知监理尽快验收", pick(hub, day, 1));
		String kept = JcSession.store("acceptanceBookings").replace(" ", "");
		assertTrue(kept, kept.contains("\"yuyuetime\":\"" + tomorrow + "12:00:00\""));
	}

	/**
	 * 申请验收 (the 工长's) on 李女士's order 7002, whose 装修保 6102 is signed (OrderLogic, as J's hub of it reads the
	 * order): the picker opens, no longer 尚未签约，无法验收, and books a free time.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels measure their text: 0 px in the legacy graphics
	public void aSignedOrderBooksAnAcceptanceTime() throws Exception {
		HSession.openMain("h_gongzhang", "h_pass864");
		EopCustomerDetailsActivity hub = HSession.hub("李女士的装修保已签约", "7002");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		assertEquals("系统成功通知监理尽快验收", pick(hub, day, 3));
	}

	/**
	 * A finger on 申请验收 (under 更多), its wheels turned to that day and the hour of that row (09 12 15 18) at :00,
	 * and 确定: the toast that follows.
	 */
	private static String pick(EopCustomerDetailsActivity hub, Calendar day, int row) {
		ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.tap(actions.getChildAt(actions.getChildCount() - 1));
		ListView rights = (ListView) shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popiml);
		HSession.waitFor(() -> rights.getChildCount() > 0);
		for (int i = 0; i < rights.getChildCount(); i++) {
			if (shows(rights.getChildAt(i), "申请验收")) {
				HSession.tap(rights.getChildAt(i));
			}
		}
		HSession.waitFor(() -> shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_showselect) != null);
		View picker = shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView();
		HSession.pickTime(picker, day, row);
		ShadowToast.reset();
		HSession.tap(picker.findViewById(R.id.tv_confirm));
		HSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * 邀请下载 of an owner without the app (the head's icon): the dialog names the owner and the SMS it sends him
	 * (CustomerDetailNew's UnloadMes, UnLoadSendMessageTex), and its 确定 sends the invitation (SendMessage).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theOwnerIsInvitedToDownloadTheApp() throws Exception {
		HSession.openMain();
		EopCustomerDetailsActivity hub = HSession.hub("张先生的订单可申请材料", "7001");
		ListView list = (ListView) hub.findViewById(R.id.lv);
		HSession.waitFor(() -> list.findViewById(R.id.iv_if_downapp) != null);
		HSession.tap(list.findViewById(R.id.iv_if_downapp));
		Dialog invite = ShadowDialog.getLatestDialog();
		TextView title = (TextView) invite.findViewById(R.id.tv_dialog_title);
		TextView sms = (TextView) invite.findViewById(R.id.tv_dialog_content);
		assertEquals("详情业主还没有下载业主App", title.getText().toString());
		assertEquals("详情业主您好，望京花园1201的装修进度、验收和账单都可在业主App中随时查看，欢迎下载。", sms.getText().toString());
		HSession.assertReadable(title);
		HSession.assertReadable(sms);
		int before = JsonParser.parseString(JcSession.store("SendMessage")).getAsJsonArray().size();
		HSession.tap(invite.findViewById(R.id.bt_dialog_confirm));
		HSession.waitFor(() -> "短信邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invite.isShowing());
		JsonArray kept = JsonParser.parseString(JcSession.store("SendMessage")).getAsJsonArray();
		assertEquals(before + 1, kept.size());
		JsonObject sent = kept.get(0).getAsJsonObject();
		assertEquals("7001", sent.get("orderid").getAsString());
		assertEquals("1", sent.get("sendtype").getAsString());
		assertEquals(AgentApp.getInstance().getUserInfo().soufunid, sent.get("opersoufunid").getAsString());
	}

	private static boolean showsOwner(AgentApp app, String orderId, String owner) throws Exception {
		// As NotificationActivity builds it.
		Intent intent = new Intent(app, EopCustomerDetailsActivity.class);
		intent.putExtra("orderId", orderId);
		EopCustomerDetailsActivity activity = Robolectric.buildActivity(EopCustomerDetailsActivity.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.lv);
		boolean shown = false;
		long deadline = System.currentTimeMillis() + 10000;
		while (!shown && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount() && !shown; i++) {
				shown = shows(adapter.getView(i, null, list), owner);
			}
		}
		return shown;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
