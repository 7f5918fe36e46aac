package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.fragment.MessageAndListFragment;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;
import com.telvivel.activity.ChatUserDetailAgentActivityTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

/**
 * J's add-friend search (添加好友, reached from j_demo's login by a finger on 消息, its header's + and the popup's
 * 添加好友): the typed keyword searches the chat users (IMsearchPerson), the hits are listed, a hit opens the user's
 * details as a search result, and a row's 添加 asks the chat server to add him (the socket's addbuddy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JcChatAddFriendTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private final List<ServiceController<?>> chats = new ArrayList<>();

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		for (int i = screens.size() - 1; i >= 0; i--)
			screens.get(i).pause().stop().destroy(); // the search's observer on the chat's callbacks goes with it
		for (ServiceController<?> chat : chats)
			chat.destroy();
		JcSession.settle();
	}

	@Test
	public void aKeywordListsTheMatchingUsersAndAHitOpensTheDetails() {
		ChatAddFriendActivity activity = search("高");
		ListView list = (ListView) activity.findViewById(R.id.lv_friend);
		View row = JcSession.row(list, R.id.tv_name, "jc-高工长");
		assertEquals(1, JcSession.count(list));

		HSession.tap(row.findViewById(R.id.tv_name));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("j:jsearch_gao", detail.getStringExtra("agentName"));
		assertEquals("ChatAddFriendBySearchActivity", detail.getStringExtra("fromActivity"));
	}

	/**
	 * 小吴 keeps j_demo in his 黑名单 (the server's records): his row's 添加 is refused, the progress closes on the
	 * prompt with the reason alone, drawn readable, whose 确定 closes it; nothing is kept.
	 */
	@Test
	public void aUserWhoBlacklistedTheUserRefusesHisAdd() throws Exception {
		ChatAddFriendActivity search = search("小吴");
		ListView list = (ListView) search.findViewById(R.id.lv_friend);
		HSession.tap(JcSession.row(list, R.id.tv_name, "jc-小吴").findViewById(R.id.tv_add_not));
		JcSession.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
				.map(d -> JcSession.texts(d.getWindow().getDecorView())).collect(Collectors.toList())
				.equals(Collections.singletonList("对方拒绝添加好友|确定|")));
		Dialog prompt = ShadowDialog.getLatestDialog();
		Button ok = JcSession.findButton(prompt.getWindow().getDecorView(), "确定");
		TextView reason = (TextView) ((ViewGroup) ok.getParent().getParent()).getChildAt(0);
		assertEquals("对方拒绝添加好友", reason.getText().toString());
		Bitmap screen = ChatUserDetailAgentActivityTest.drawn(search, prompt.getWindow());
		ChatUserDetailAgentActivityTest.readable(screen, reason);
		ChatUserDetailAgentActivityTest.readable(screen, ok);
		HSession.tap(ok);
		assertFalse(prompt.isShowing());
		assertTrue(JcSession.row(list, R.id.tv_name, "jc-小吴").findViewById(R.id.tv_add_not).isShown());
		assertFalse(JcSession.store("chatFriends").contains("\"username\":\"h:j_demo\",\"friend\":\"h:jts_wu\""));
	}

	/**
	 * 高工长's 添加: 正在添加好友... closes on 添加成功 and his row shows 已添加 at the right of his name, drawn readable,
	 * in place of 添加; the friendship is dropped again (deletebuddy) for the other tests.
	 */
	@Test
	public void anAddedUsersRowShowsAdded() throws Exception {
		ChatAddFriendActivity search = search("高");
		ListView list = (ListView) search.findViewById(R.id.lv_friend);
		try {
			HSession.tap(JcSession.row(list, R.id.tv_name, "jc-高工长").findViewById(R.id.tv_add_not));
			Dialog progress = ShadowDialog.getLatestDialog();
			JcSession.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
			View gao = JcSession.row(list, R.id.tv_name, "jc-高工长");
			TextView added = (TextView) gao.findViewById(R.id.tv_add_already);
			assertEquals("已添加", added.getText().toString());
			ChatUserDetailAgentActivityTest.readable(ChatUserDetailAgentActivityTest.drawn(search, search.getWindow()), added);
			assertFalse(gao.findViewById(R.id.tv_add_not).isShown());
			assertTrue(JcSession.store("chatFriends").contains("\"username\":\"h:j_demo\",\"friend\":\"j:jsearch_gao\",\"groupname\":\"我的好友\""));
		} finally {
			ChatManager.getInstance().getChatSendCallBackManager().deletebuddy("j:jsearch_gao", "j:jsearch_gao");
			JcSession.waitFor(() -> !JcSession.store("chatFriends").contains("\"username\":\"h:j_demo\",\"friend\":\"j:jsearch_gao\""));
		}
	}

	/**
	 * j_demo's login, his chat connected, then a finger on 消息, its header's + and the popup's 添加好友: the search
	 * the started Intent opens, the keyword typed into it.
	 */
	private ChatAddFriendActivity search(String keyword) {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		screens.add(home);
		MainActivity main = home.get();
		ServiceController<TelviVel_ChatService> service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(AgentApp.getInstance()).getNextStartedService()).create().startCommand(0, 1);
		chats.add(service);
		JcSession.waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2));
		MessageAndListFragment lists = (MessageAndListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		HSession.tap(lists.getView().findViewById(R.id.ll_header_right));
		ListView menu = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		HSession.tap(JcSession.row(menu, R.id.iv_pop_add_title, "添加好友"));
		ActivityController<ChatAddFriendActivity> search = Robolectric.buildActivity(ChatAddFriendActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		screens.add(search);
		((EditText) search.get().findViewById(R.id.et_keyword)).setText(keyword);
		return search.get();
	}
}
