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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.activity.ChatSearchChooseActivity;
import com.calderel.telvivel.activity.ChatTabCoustomerListActivity;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.After;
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
import java.util.List;

import standin.StandInServer;

/**
 * HC's add-friend search (添加好友, reached from hc_test's login by a finger on 消息, its header's +, 添加群/好友 and
 * 添加好友): a row's 添加 asks the chat server to add the user (the socket's addbuddy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatAddFriendActivityTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private ServiceController<TelviVel_ChatService> service;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void close() {
		for (int i = screens.size() - 1; i >= 0; i--)
			screens.get(i).pause().stop().destroy(); // the search's observer on the chat's callbacks goes with it
		if (service != null)
			service.destroy();
	}

	/**
	 * 小吴 keeps hc_test in his 黑名单 (the server's records): his row's 添加 is refused, the progress closes on the
	 * PromptDialog with the reason, drawn readable, whose 确定 closes it; nothing is kept.
	 */
	@Test
	public void aUserWhoBlacklistedTheUserRefusesHisAdd() throws Exception {
		ChatAddFriendActivity search = search("小吴");
		ListView list = (ListView) search.findViewById(R.id.lv_friend);
		HcLogin.tap(JcSession.row(list, R.id.tv_name, "jc-小吴").findViewById(R.id.tv_add_not));
		// the prompt alone is shown: 正在添加好友... closed
		waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 1
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		TextView words = (TextView) prompt.findViewById(R.id.tv_content);
		assertEquals("对方拒绝添加好友", words.getText().toString());
		Bitmap screen = ChatUserDetailAgentActivityTest.drawn(search, prompt.getWindow());
		ChatUserDetailAgentActivityTest.readable(screen, words);
		ChatUserDetailAgentActivityTest.readable(screen, prompt.findViewById(R.id.btn_left));
		HcLogin.tap(prompt.findViewById(R.id.btn_left));
		assertFalse(prompt.isShowing());
		assertTrue(JcSession.row(list, R.id.tv_name, "jc-小吴").findViewById(R.id.tv_add_not).isShown());
		assertFalse(HcLogin.store("chatFriends").contains("\"username\":\"h:hc_test\",\"friend\":\"h:jts_wu\""));
	}

	/**
	 * 何设计's 添加: 添加成功, and his row shows 已添加 at the right of his name, drawn readable, in place of 添加; the
	 * friendship is dropped again (deletebuddy) for the other tests.
	 */
	@Test
	public void anAddedUsersRowShowsAdded() throws Exception {
		ChatAddFriendActivity search = search("何");
		ListView list = (ListView) search.findViewById(R.id.lv_friend);
		try {
			HcLogin.tap(JcSession.row(list, R.id.tv_name, "jc-何设计").findViewById(R.id.tv_add_not));
			waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
			TextView added = (TextView) JcSession.row(list, R.id.tv_name, "jc-何设计").findViewById(R.id.tv_add_already);
			assertEquals("已添加", added.getText().toString());
			ChatUserDetailAgentActivityTest.readable(ChatUserDetailAgentActivityTest.drawn(search, search.getWindow()), added);
			assertFalse(JcSession.row(list, R.id.tv_name, "jc-何设计").findViewById(R.id.tv_add_not).isShown());
			assertTrue(HcLogin.store("chatFriends").contains("\"username\":\"h:hc_test\",\"friend\":\"j:jsearch_he\",\"groupname\":\"我的好友\""));
		} finally {
			ChatManager.getInstance().getChatSendCallBackManager().deletebuddy("j:jsearch_he", "j:jsearch_he");
			waitFor(() -> !HcLogin.store("chatFriends").contains("\"username\":\"h:hc_test\",\"friend\":\"j:jsearch_he\""));
		}
	}

	/**
	 * hc_test's login, his chat connected, then a finger on 消息's header + and the popup's 添加群/好友, there 添加好友: the
	 * search the started Intent opens, the keyword typed into it.
	 */
	private ChatAddFriendActivity search(String keyword) throws Exception {
		Intent tabs = HcLogin.login();
		service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		MainTabActivity main = open(MainTabActivity.class, tabs);
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ChatTabCoustomerListActivity tab = open(ChatTabCoustomerListActivity.class,
				shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent());
		HcLogin.tap(tab.findViewById(R.id.ll_header_more));
		ListView menu = (ListView) shadowOf(tab.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		HcLogin.tap(JcSession.row(menu, R.id.iv_pop_add_title, "添加群/好友"));
		ChatSearchChooseActivity choose = open(ChatSearchChooseActivity.class, HcLogin.next(tab));
		ListView choices = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
		HcLogin.tap(JcSession.row(choices, android.R.id.text1, "添加好友"));
		ChatAddFriendActivity search = open(ChatAddFriendActivity.class, HcLogin.next(choose));
		((EditText) search.findViewById(R.id.et_keyword)).setText(keyword);
		return search;
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c.get();
	}
}
