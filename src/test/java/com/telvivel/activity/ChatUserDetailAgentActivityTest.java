package com.telvivel.activity;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * A contact's page (ChatUserDetailAgentActivity, from a chat's 聊天设置): 加为好友 asks the chat server over the socket
 * (addbuddy), which answers it and keeps the friendship; a friend's remark is saved with setRemark
 * (success is ret_code 0); 加入黑名单 and 移除黑名单 (movetoteam, deletebuddy) change what the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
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
	 * The contact sends the user 你好 over the relay; the user taps its row of the 消息 tab, the chat's
	 * header picture (聊天设置) and there 查看资料: the contact's page.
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
		int row = ChatTabCoustomerListActivityTest.rowOf(lv, "你好");
		peer.closeBlocking();
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		ChatActivity chat = open(ChatActivity.class, HcLogin.next(tab));
		chat.findViewById(R.id.iv_header).performClick();
		ChatSettingActivity settings = open(ChatSettingActivity.class, HcLogin.next(chat));
		ListView items = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("查看资料", items.getAdapter().getItem(0));
		shadowOf(items).performItemClick(0);
		return open(ChatUserDetailAgentActivity.class, HcLogin.next(settings));
	}

	@Test
	public void addingAFriendIsAnsweredByTheServer() throws Exception {
		open("j:ud_new").findViewById(R.id.btn_addFriend).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new ImDbManager(RuntimeEnvironment.getApplication()).isMyContact("j:ud_new", "我的好友"));
		String friends = store("chatFriends");
		assertTrue(friends, friends.contains("\"username\":\"h:hc_test\",\"friend\":\"j:ud_new\""));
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
		edit.findViewById(R.id.dialog_confirm_btn).performClick();
		TextView name = (TextView) activity.findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		waitFor(() -> "老周".equals(name.getText().toString()));
		assertEquals("老周", name.getText().toString());
		assertTrue(store("chatFriends").contains("\"friend\":\"j:ud_friend\",\"groupname\":\"我的好友\",\"remark\":\"老周\""));
	}

	/** 加入黑名单 (movetoteam) keeps the contact in the server's 黑名单; 移除黑名单 (deletebuddy) drops him from its contacts. */
	@Test
	public void aBlacklistedContactIsKeptAndRemovedByTheServer() throws Exception {
		ChatUserDetailAgentActivity activity = open("j:ud_block");
		choose(activity, "加入黑名单");
		waitFor(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store("chatFriends").contains("\"friend\":\"j:ud_block\",\"groupname\":\"黑名单\""));
		choose(activity, "移除黑名单");
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !store("chatFriends").contains("j:ud_block"));
	}

	/** A finger on the header's menu item of that title, then on the 确定 of the popup it opens. */
	private static void choose(ChatUserDetailAgentActivity activity, String title) {
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (title.equals(((TextView) menu.getChildAt(i).findViewById(R.id.iv_pop_add_title)).getText().toString()))
				HSession.tap(menu.getChildAt(i));
		HSession.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok));
	}

	private static String store(String name) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
