package com.telvivel.activity;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.activity.ChatSettingActivity;
import com.calderel.telvivel.activity.ChatTabCoustomerListActivity;
import com.calderel.telvivel.activity.ChatTabCoustomerListActivityTest;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * A contact's page (ChatUserDetailAgentActivity, from a chat's 聊天设置): 加为好友 asks the chat server over the socket
 * (addbuddy), which answers it and keeps the friendship, and 移出通讯录 (deletebuddy, after its PromptDialog) drops
 * it; a friend's remark is saved with setRemark (success is ret_code 0); 加入黑名单 and 移除黑名单 (movetoteam,
 * deletebuddy) change what the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a device
public class ChatUserDetailAgentActivityTest {
	private ServiceController<TelviVel_ChatService> service;
	private Intent tabs;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void signInAndConnect() throws Exception {
		tabs = LoginNewActivityTest.signIn();
		service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		assertTrue(service.get().client.getConnectState());
		ShadowToast.reset();
	}

	@After
	public void disconnect() {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		service.destroy();
	}

	/** The screens a test opened, closed after it so that none runs into the next test. */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c.get();
	}

	/**
	 * The contact sends the user 你好 over the relay; the user taps its row of the 消息 tab once it shows (the
	 * chats of the contacts of earlier tests, 你好 too, are kept), the chat's header picture (聊天设置) and there
	 * 查看资料: the contact's page.
	 */
	private ChatUserDetailAgentActivity open(String agentName) throws Exception {
		ChatTabCoustomerListActivityTest.Peer peer = new ChatTabCoustomerListActivityTest.Peer(agentName);
		assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));
		peer.send("{\"command\":\"chat\",\"form\":\"" + agentName + "\",\"sendto\":\"h:hc_test\",\"message\":\"%E4%BD%A0%E5%A5%BD\","
				+ "\"messagetime\":\"2026-12-14 09:00:00\",\"messagekey\":\"k-" + agentName + "\",\"type\":\"home\"}");
		MainTabActivity main = open(MainTabActivity.class, tabs);
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ChatTabCoustomerListActivity tab = open(ChatTabCoustomerListActivity.class,
				shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent());
		ListView lv = (ListView) tab.findViewById(R.id.lv);
		ChatTabCoustomerListActivityTest.rowOf(lv, agentName.substring(agentName.indexOf(':') + 1));
		HSession.awaitAnswers(); // the list's reloads on the message and with 群聊推荐 (recommendGroup) move its rows
		int row = ChatTabCoustomerListActivityTest.rowOf(lv, agentName.substring(agentName.indexOf(':') + 1));
		peer.closeBlocking();
		HcLogin.tap(lv.getChildAt(row - lv.getFirstVisiblePosition()));
		ChatActivity chat = open(ChatActivity.class, HcLogin.next(tab));
		HcLogin.tap(chat.findViewById(R.id.iv_header));
		ChatSettingActivity settings = open(ChatSettingActivity.class, HcLogin.next(chat));
		ListView items = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("查看资料", items.getAdapter().getItem(0));
		HcLogin.tap(items.getChildAt(0));
		return open(ChatUserDetailAgentActivity.class, HcLogin.next(settings));
	}

	/**
	 * 加为好友 is answered 添加成功; the friend's 移出通讯录 asks first (PromptDialog, drawn over the dimmed page), and
	 * its 确定 has the server and the phone drop him (deletebuddy) and closes the page.
	 */
	@Test
	public void aFriendIsAddedAndRemovedFromTheContacts() throws Exception {
		ChatUserDetailAgentActivity activity = open("j:ud_new");
		HcLogin.tap(activity.findViewById(R.id.btn_addFriend));
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new ImDbManager(RuntimeEnvironment.getApplication()).isMyContact("j:ud_new", "我的好友"));
		assertTrue(HcLogin.store("chatFriends").contains("\"username\":\"h:hc_test\",\"friend\":\"j:ud_new\""));
		menu(activity, "移出通讯录");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		TextView words = (TextView) ask.findViewById(R.id.tv_content);
		assertEquals("将联系人删除，同时删除与该好友本地的聊天记录", words.getText().toString());
		Bitmap screen = drawn(activity, ask.getWindow());
		readable(screen, words);
		readable(screen, ask.findViewById(R.id.btn_left));
		HcLogin.tap(ask.findViewById(R.id.btn_left));
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !HcLogin.store("chatFriends").contains("j:ud_new"));
		assertFalse(new ImDbManager(RuntimeEnvironment.getApplication()).isMyContact("j:ud_new", "我的好友"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFriendsRemarkIsSaved() throws Exception {
		ImContact friend = new ImContact();
		friend.name = "j:ud_friend";
		friend.imusername = "j:ud_friend";
		friend.contact_group_id = "我的好友";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertContact(friend);
		ChatUserDetailAgentActivity activity = open("j:ud_friend");
		HSession.tap(activity.findViewById(R.id.edit_info_ll));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_info_et)).setText("老周");
		HcLogin.tap(edit.findViewById(R.id.dialog_confirm_btn));
		TextView name = (TextView) activity.findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		waitFor(() -> "老周".equals(name.getText().toString()));
		assertEquals("老周", name.getText().toString());
		assertTrue(HcLogin.store("chatFriends").contains("\"friend\":\"j:ud_friend\",\"groupname\":\"我的好友\",\"remark\":\"老周\""));
	}

	/**
	 * 加入黑名单 (movetoteam) keeps the contact in the server's 黑名单; 移除黑名单 (deletebuddy) drops him from its contacts
	 * and the phone's.
	 * The confirmation at the bottom is readable on its veil.
	 */
	@Test
	public void aBlacklistedContactIsKeptAndRemovedByTheServer() throws Exception {
		ChatUserDetailAgentActivity activity = open("j:ud_block");
		menu(activity, "加入黑名单");
		PopupWindow ask = shadowOf(activity.getApplication()).getLatestPopupWindow();
		TextView title = (TextView) ask.getContentView().findViewById(R.id.tv_title);
		assertEquals("加入黑名单，您将不再收到对方的消息,确定把TA加入黑名单？", title.getText().toString());
		Bitmap screen = drawn(activity, ask.getContentView().getRootView());
		readable(screen, title);
		readable(screen, ask.getContentView().findViewById(R.id.tv_ok));
		HcLogin.tap(ask.getContentView().findViewById(R.id.tv_ok));
		waitFor(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(HcLogin.store("chatFriends").contains("\"friend\":\"j:ud_block\",\"groupname\":\"黑名单\""));
		menu(activity, "移除黑名单");
		HcLogin.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok));
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !HcLogin.store("chatFriends").contains("j:ud_block"));
		assertFalse(new ImDbManager(RuntimeEnvironment.getApplication()).isMyContact("j:ud_block", "黑名单"));
	}

	/** A finger on the header's menu, then on its item of that title. */
	private static void menu(ChatUserDetailAgentActivity activity, String title) throws InterruptedException {
		HcLogin.tap(activity.findViewById(R.id.ll_header_right));
		ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		View item = null;
		for (int i = 0; i < menu.getChildCount(); i++)
			if (title.equals(((TextView) menu.getChildAt(i).findViewById(R.id.iv_pop_add_title)).getText().toString()))
				item = menu.getChildAt(i);
		HcLogin.tap(item);
	}

	/** The screen as drawn: the page, then the dialog's dim and the dialog, or a popup's window, each where it stands. */
	public static Bitmap drawn(Activity page, Object over) {
		View top = over instanceof Window ? ((Window) over).getDecorView() : (View) over;
		View root = page.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		if (over instanceof Window && (((Window) over).getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
			canvas.drawColor(Color.argb(Math.round(255 * ((Window) over).getAttributes().dimAmount), 0, 0, 0));
		int[] at = new int[2];
		top.getLocationOnScreen(at);
		canvas.translate(at[0], at[1]);
		top.draw(canvas);
		return screen;
	}

	/** A shown view's words on the drawn screen: its most frequent colour against the one farthest from it, at least 4.5:1. */
	public static void readable(Bitmap screen, View view) {
		assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		Map<Integer, Integer> counts = new HashMap<>();
		for (int x = at[0]; x < at[0] + view.getWidth(); x++)
			for (int y = at[1]; y < at[1] + view.getHeight(); y++)
				counts.merge(screen.getPixel(x, y), 1, Integer::sum);
		int ground = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
		double most = 1;
		for (int colour : counts.keySet()) {
			double a = Color.luminance(ground) + 0.05, b = Color.luminance(colour) + 0.05;
			most = Math.max(most, Math.max(a, b) / Math.min(a, b));
		}
		assertTrue(String.format("%.1f:1", most), most > 4.5);
	}
}
