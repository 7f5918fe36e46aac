package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's customer details, opened from a row of the 客户 tab after the login: the head row shows the
 * customer of that row's order (CustomerDetail from the order's record), then the order's follow-ups
 * (FollowDetail); the head's 邀请下载 invites the owner (SendMessage).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcCustomerDetailsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ActivityController<MainActivity> main;
	private ActivityController<CustomerDetailsActivity> hub;

	@After
	public void settle() {
		JcSession.settle();
		for (ActivityController<?> screen : new ActivityController<?>[] {hub, main}) {
			if (screen != null) {
				screen.pause().stop().destroy();
			}
		}
	}

	@Test
	public void aRowOfTheCustomerTabShowsItsCustomerAndTheFollowUps() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup().get();
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		final ListView orders = (ListView) main.findViewById(R.id.xlv_customer);
		JcSession.waitFor(() -> JcSession.count(orders) >= 2);
		ListAdapter rows = JcSession.rows(orders);
		int row = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			row = "李女士".equals(((CustomersListBean.Orderlist) rows.getItem(i)).yzownername) ? i : row;
		}
		rows.getView(row, null, orders).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull("the row opened nothing", intent);
		assertEquals("7002", intent.getStringExtra("orderId"));

		CustomerDetailsActivity activity = Robolectric.buildActivity(CustomerDetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv);
		// the head, the tab selector and a follow-up (the list's own header and footer aside)
		JcSession.waitFor(() -> JcSession.count(list) >= 3);
		ListAdapter adapter = JcSession.rows(list);
		View head = adapter.getView(0, null, list);
		assertEquals("李女士", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("样板小区1202 | 120.0㎡", ((TextView) head.findViewById(R.id.tv_site)).getText().toString());
		assertEquals("已量房", ((TextView) head.findViewById(R.id.tv_node)).getText().toString());
		adapter.getView(1, null, list);
		View first = adapter.getView(2, null, list);
		assertEquals("赵监理", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
	}

	/**
	 * 邀请下载 of an owner without the app (the head's icon, Isload 0), reached by finger from the 客户 tab: the dialog
	 * names the owner and the SMS it sends him (CustomerDetail's UnloadMes, UnLoadSendMessageTex of the order's
	 * record), drawn readable, and its 确定 sends the invitation (SendMessage keeps it).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theOwnerIsInvitedToDownloadTheApp() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		JcSession.awaitHome(main.get());
		HSession.tap(((ViewGroup) main.get().findViewById(R.id.tab)).getChildAt(1));
		ListView orders = (ListView) main.get().findViewById(R.id.xlv_customer);
		HSession.tap(JcSession.rowStartingWith(orders, "李女士")); // below the customers added before, when there are
		hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		ListView list = (ListView) hub.get().findViewById(R.id.lv);
		JcSession.waitFor(() -> list.findViewById(R.id.iv_if_downapp) != null);
		HSession.tap(list.findViewById(R.id.iv_if_downapp));
		Dialog invite = ShadowDialog.getLatestDialog();
		TextView title = (TextView) invite.findViewById(R.id.tv_dialog_title);
		TextView sms = (TextView) invite.findViewById(R.id.tv_dialog_content);
		assertEquals("李女士还没有下载业主App", title.getText().toString());
		assertEquals("李女士您好，样板小区1202的装修进度、验收和账单都可在业主App中随时查看，欢迎下载。", sms.getText().toString());
		HSession.assertReadable(title);
		HSession.assertReadable(sms);
		int before = JsonParser.parseString(JcSession.store("SendMessage")).getAsJsonArray().size();
		HSession.tap(invite.findViewById(R.id.bt_dialog_confirm));
		JcSession.waitFor(() -> "短信邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invite.isShowing());
		JsonArray kept = JsonParser.parseString(JcSession.store("SendMessage")).getAsJsonArray();
		assertEquals(before + 1, kept.size());
		JsonObject sent = kept.get(0).getAsJsonObject();
		assertEquals("7002", sent.get("orderid").getAsString());
		assertEquals("1", sent.get("sendtype").getAsString());
		assertEquals(AgentApp.getInstance().getUserInfo2().soufunid, sent.get("opersoufunid").getAsString());
	}

	/**
	 * j_rank (工长), by finger from his 客户 tab: 张先生's hub offers what it has a case for, 验收管理, 添加跟进 and 派活, and
	 * no 更多 of H's hub's own rights (申请装修保作废, 查看装修保, 申请验收), which J's rights (GetAuths v4.5) leave out.
	 */
	@Test
	public void theForemansHubOffersWhatItHandles() {
		main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup();
		JcSession.awaitHome(main.get());
		HSession.tap(((ViewGroup) main.get().findViewById(R.id.tab)).getChildAt(1));
		ListView orders = (ListView) main.get().findViewById(R.id.xlv_customer);
		View[] row = {null};
		JcSession.waitFor(() -> {
			for (int i = 0; i < orders.getChildCount() && row[0] == null; i++) {
				View child = orders.getChildAt(i);
				row[0] = child instanceof ViewGroup && "张先生|".equals(JcSession.texts(((ViewGroup) child).getChildAt(0))) ? child : null;
			}
			return row[0] != null;
		});
		HSession.tap(row[0]);
		hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		View power = hub.get().findViewById(R.id.ll_power);
		JcSession.waitFor(() -> power.isShown() && ((ViewGroup) power).getChildCount() > 0);
		assertEquals("验收管理|添加跟进|派活|", JcSession.texts(power));
	}
}
