package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.jc.activity.CustomerDetailsActivity;
import com.solvivo.jc.activity.OwnerDiaryListActivity;
import com.solvivo.jc.activity.TuiJianHouseActivity;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.recommend.ui.CustomerRecommendActivity;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.jc.db.AuthDBInfo;
import com.solvivo.jc.entity.CustomersListBean;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * H's main screen, opened by a login on a fresh install: its start fills the dictionary tables of
 * the new database from the server (AllSelectItem); 工作台 shows the role's entries (GetAuths), each
 * opening its screen; 客户 lists the user's customers (OrderList), a city chosen in its filter narrows
 * them and a row opens its detail; its 我的 tab shows the points the server answers
 * (CommentCountandIntegration) and the number of the user's evaluations. It starts J's chat service
 * beside H's own (the login's), on a phone that gives no device id, so the J screens it opens reach
 * their peer (潜客推荐's case goes to the prospect) while H's chat stays connected; both receive. A
 * login on a second phone tells this one, whose H chat ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MainActivityTest {
	private ServiceController<TelviVel_ChatService> ownChat;
	private ServiceController<com.calderel.telvivel.service.TelviVel_ChatService> jcChat;

	@After
	public void settle() {
		if (ownChat != null) {
			ownChat.destroy();
		}
		if (jcChat != null) {
			jcChat.destroy();
		}
		HSession.settle();
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private MainActivity loginAndOpenMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_test");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass123");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertNotNull("login did not open the main screen", next);
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void freshDatabaseTakesTheServersDictionaries() throws Exception {
		loginAndOpenMain();
		ToolsDatabaseManager sex = new ToolsDatabaseManager(RuntimeEnvironment.getApplication(), ToolsDatabaseManager.Sex);
		List<ItemInfo> items = sex.GetListItem("select * from sex");
		long deadline = System.currentTimeMillis() + 10000;
		while (items.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			items = sex.GetListItem("select * from sex");
		}
		assertEquals(2, items.size());
		assertEquals("女", items.get(1).name);
		assertEquals("2", items.get(1).code);
	}

	@Test
	public void mineTabShowsTheServersPoints() throws Exception {
		MainActivity main = loginAndOpenMain();
		// 我的 is the fourth tab
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		TextView integral = (TextView) main.findViewById(R.id.tv_myintegral);
		long deadline = System.currentTimeMillis() + 10000;
		while (!integral.getText().toString().startsWith("320") && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(integral.getText().toString(), integral.getText().toString().startsWith("320"));
	}

	/** 我的 of h_manager: his evaluations' count (PersonCommentCount: none) and his points, which 我的积分 shows too (MypercentSum). */
	@Test
	public void mineTabAndMyPointsShowTheCallersFigures() {
		MainActivity main = HSession.openMain("h_manager", "h_pass135");
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		final TextView evaluations = (TextView) main.findViewById(R.id.tv_myevaluation);
		final TextView integral = (TextView) main.findViewById(R.id.tv_myintegral);
		HSession.waitFor(() -> evaluations.length() > 0 && integral.length() > 0);
		assertEquals("0条", evaluations.getText().toString());
		assertTrue(integral.getText().toString(), integral.getText().toString().startsWith("150"));
		main.findViewById(R.id.ll_myintegral).performClick();
		MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		final TextView total = (TextView) points.findViewById(R.id.tv_my_total_integral);
		HSession.waitFor(() -> total.length() > 0);
		assertEquals("150", total.getText().toString());
	}

	@Test
	public void workbenchShowsTheRolesEntriesAndOneOpensItsScreen() throws Exception {
		MainActivity main = loginAndOpenMain();
		final ViewPager pages = (ViewPager) main.findViewById(R.id.vp_icon);
		HSession.waitFor(() -> pages.getAdapter() != null && main.findViewById(R.id.gv) != null);
		GridView icons = (GridView) main.findViewById(R.id.gv);
		// 业主日记, 派单管理 and 抢客户 (客户管理 is the 客户 tab, not an entry)
		assertEquals(3, icons.getAdapter().getCount());
		assertEquals(138, ((AuthDBInfo) icons.getAdapter().getItem(0)).getWindowID());
		icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OwnerDiaryListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void customerTabListsTheCustomersAndTheChosenCityFiltersThem() throws Exception {
		MainActivity main = loginAndOpenMain();
		// the customer tab reads the cities that the workbench's GetAuths stores: tapped once the main screen has loaded
		HSession.awaitAnswers();
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		HSession.waitFor(() -> main.findViewById(R.id.xlv_customer) != null
				&& ((ListView) main.findViewById(R.id.xlv_customer)).getAdapter() != null
				&& ((ListView) main.findViewById(R.id.xlv_customer)).getAdapter().getCount() > 2);
		ListView customers = (ListView) main.findViewById(R.id.xlv_customer);
		ListAdapter rows = ((HeaderViewListAdapter) customers.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());

		main.findViewById(R.id.rl_city).performClick();
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// 全部, 北京, 上海: the user's customer cities (GetAuths)
		assertEquals(3, cities.getAdapter().getCount());
		cities.performItemClick(null, 2, 2);
		HSession.waitFor(() -> rows.getCount() == 1);
		assertEquals(1, rows.getCount());
		assertEquals("李女士", ((CustomersListBean.Orderlist) rows.getItem(0)).yzownername);

		rows.getView(0, null, customers).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7002", detail.getStringExtra("orderId"));
	}

	@Test
	public void theJScreensItOpensReachTheirPeerByJsChatWhileHsOwnChatStaysConnectedTillASecondPhonesLogin() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity main = HSession.openMain("h_manager", "h_pass135");
		// the main screen is in front (Robolectric keeps no task list)
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		// the chat services the login and then the main screen started (Robolectric only records the starts)
		Intent own = null;
		Intent jc = null;
		for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
			if (TelviVel_ChatService.class.getName().equals(started.getComponent().getClassName())) {
				own = started;
			} else if (com.calderel.telvivel.service.TelviVel_ChatService.class.getName().equals(started.getComponent().getClassName())) {
				jc = started;
			}
		}
		assertNotNull("the main screen started no J chat", jc);
		ownChat = Robolectric.buildService(TelviVel_ChatService.class, own).create().startCommand(0, 1);
		HSession.waitFor(() -> TelviVel_ChatService.isConnect);
		jcChat = Robolectric.buildService(com.calderel.telvivel.service.TelviVel_ChatService.class, jc).create().startCommand(0, 1);
		HSession.waitFor(() -> jcChat.get().client.getConnectState());
		// the prospect 7731 is online
		List<String> received = new CopyOnWriteArrayList<String>();
		WebSocketClient prospect = connect(StandInServer.chatUrl() + "?username=dl%3Aqk7731", null, received);
		try {
			// 潜客推荐 (J's screens): the prospect's send button, the case 4671, 确定
			CustomerRecommendActivity prospects = Robolectric.buildActivity(CustomerRecommendActivity.class,
					JcSession.tapIcon(main, 104)).setup().get();
			ListView offered = (ListView) prospects.findViewById(R.id.lv_customer_recommend);
			HSession.waitFor(() -> JcSession.count(offered) > 0);
			HSession.tap(JcSession.row(offered, R.id.customer_recommend_item_title, "潜客7731").findViewById(R.id.customer_recommend_item_button));
			TuiJianHouseActivity cases = Robolectric.buildActivity(TuiJianHouseActivity.class,
					shadowOf(prospects).getNextStartedActivity()).setup().get();
			ListView list = (ListView) cases.findViewById(R.id.xlv_hourse);
			HSession.waitFor(() -> JcSession.count(list) > 0);
			JcSession.rows(list).getView(0, null, new FrameLayout(cases)).performClick();
			cases.findViewById(R.id.btn_confirm_recommend).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			JcSession.findButton(dialog.getWindow().getDecorView(), "确定").performClick();
			HSession.waitFor(() -> received.stream().anyMatch(m -> m.contains("4671")));
			String message = URLDecoder.decode(received.stream().filter(m -> m.contains("4671")).findFirst().orElse(""), "UTF-8");
			assertTrue(message, message.contains("\"form\":\"h:h_manager\"") && message.contains("/case/4671.htm"));

			// the prospect answers: H's own chat, still connected, stores it for its 消息
			prospect.send("{\"command\":\"chat\",\"form\":\"dl:qk7731\",\"sendto\":\"h:h_manager\",\"message\":\"周末去看看\","
					+ "\"messagetime\":\"2026-12-14 10:00:00\",\"messagekey\":\"qk-1\",\"type\":\"home\"}");
			ChatDbManager chats = new ChatDbManager(app);
			HSession.waitFor(() -> chats.getLastMessage("dl:qk7731") != null);
			assertNotNull("H's chat did not receive the answer", chats.getLastMessage("dl:qk7731"));
			assertEquals("周末去看看", chats.getLastMessage("dl:qk7731").message);
			// and J's, connected beside it, too
			com.calderel.telvivel.manager.ChatDbManager jcChats = new com.calderel.telvivel.manager.ChatDbManager(app);
			HSession.waitFor(() -> !jcChats.getChatList("h:h_manager_dl:qk7731chat_", 0).isEmpty());
			assertEquals("周末去看看", jcChats.getChatList("h:h_manager_dl:qk7731chat_", 0).get(0).message);
			assertTrue(jcChat.get().client.getConnectState());
			assertTrue(TelviVel_ChatService.isConnect);

			// a second phone, with no device id either, logs in: its H chat asks the transit as this
			// one's did and connects there; this phone is told and its H chat ends
			WebSocketClient phone = connect(ChatHttpApi.getChatMessage(ChatInit.getChatZhongzhuan()).wsurl,
					Collections.singletonMap("username", "h%3Ah_manager"), new CopyOnWriteArrayList<String>());
			HSession.waitFor(() -> !TelviVel_ChatService.isConnect);
			String told = null;
			for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
				told = next.getStringExtra("message");
			}
			assertEquals("当前帐号被其它终端登录，这个设备将无法收到新的消息通知，如非本人操作请联系客服", told);
			phone.closeBlocking();
		} finally {
			prospect.closeBlocking();
		}
	}

	/** A chat user's socket at the URL (with these handshake headers, if any), keeping what reaches it. */
	private static WebSocketClient connect(String url, Map<String, String> headers, List<String> received) throws Exception {
		WebSocketClient client = new WebSocketClient(new URI(url), headers) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String m) {
				received.add(m);
			}

			public void onClose(int c, String r, boolean remote) {
			}

			public void onError(Exception e) {
			}
		};
		assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
		return client;
	}
}
