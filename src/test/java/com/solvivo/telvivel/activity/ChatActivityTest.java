package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

/**
 * H's chat screen (after h_test's login: 消息, its 通讯录, a finger on the friend's row and 发消息): the voice icon
 * swaps the input for 按住说话 and back, + shows 快捷回复/图片/视频, and a reply tapped in 快捷回复's popup fills the
 * input; a text typed to the friend and sent with a finger on 发送 goes over the chat socket to the relay, and the relay's receipt marks the stored message as sent; its long
 * press and 复制 put it on the clipboard, the input's long press and 粘贴 put it in the input; the chat's 设置 → 聊天记录 then lists the conversation the chat server kept, the sent text with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a device
public class ChatActivityTest {
	private static String base;
	private ServiceController<TelviVel_ChatService> service;
	private ActivityController<ChatActivity> screen;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@After
	public void stop() {
		if (screen != null)
			screen.pause().stop().destroy();
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		if (service != null)
			service.destroy();
		HSession.settle();
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** From h_test's main screen: 消息, its 通讯录 (which syncs the friends), jgm_wang's row and his 发消息. */
	static Intent friendChat(MainActivity home) {
		ActivityController<ChatCustomerListActivity> tab = ChatTabCoustomerListActivityTest.contactsTab(ChatTabCoustomerListActivityTest.box(home));
		ImDbManager contacts = new ImDbManager(tab.get());
		HSession.waitFor(() -> contacts.getListContact().size() == 2);
		tab.pause().resume();
		ListView friends = (ListView) tab.get().findViewById(R.id.elv_haoyou_menu);
		HSession.waitFor(() -> friends.getAdapter().getCount() == 2);
		int row = "h:jgm_wang".equals(((ImContact) friends.getAdapter().getItem(0)).name) ? 0 : 1;
		// a finger on his laid-out row (the letter bar leaves the list its room)
		HSession.waitFor(() -> friends.getChildCount() == 2);
		HSession.tap(friends.getChildAt(row));
		ChatUserDetailAgentActivity friend = Robolectric.buildActivity(ChatUserDetailAgentActivity.class,
				shadowOf(tab.get()).getNextStartedActivity()).setup().get();
		// 发消息 answers once his card has loaded (the screen sets its listeners with the data, 个人简介 among it)
		HSession.waitFor(() -> ((TextView) friend.findViewById(R.id.tv_grjj)).length() > 0);
		friend.findViewById(R.id.chat_user_userdetail_info_friends_btn_sendmsg).performClick();
		Intent intent = shadowOf(friend).getNextStartedActivity();
		assertEquals("h:jgm_wang", intent.getStringExtra("form"));
		return intent;
	}

	/** A finger on the chat bar's voice icon swaps the input for 按住说话, and a second one swaps it back (both chats share the bar). */
	public static void voiceAndBack(android.app.Activity activity) {
		View typed = (EditText) activity.findViewById(R.id.et_keywored);
		View voice = activity.findViewById(R.id.iv_chat_list_word_voice);
		HSession.tap(voice);
		assertTrue(activity.findViewById(R.id.btn_chat_list_voice_btn_word).isShown());
		assertFalse(typed.isShown());
		HSession.tap(voice);
		assertTrue(typed.isShown());
		assertFalse(activity.findViewById(R.id.btn_chat_list_voice_btn_word).isShown());
	}

	/** The TextView showing that word in the latest popup (its content view, laid out in the popup's window). */
	static TextView popupWord(String word) {
		shadowOf(Looper.getMainLooper()).idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ArrayList<View> found = new ArrayList<View>();
		pop.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		assertEquals("the popup shows no " + word, 1, found.size());
		return (TextView) found.get(0);
	}

	@Test
	public void aSentTextReachesTheRelayAndIsMarkedSent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity home = HSession.openMain();
		service = ChatTabCoustomerListActivityTest.chat("h:h_test");
		Intent intent = friendChat(home);
		screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity activity = screen.get();
		// the bar: the voice icon swaps the input for 按住说话 and back
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EditText typed = (EditText) activity.findViewById(R.id.et_keywored);
		voiceAndBack(activity);
		// + shows its choices, laid out
		HSession.tap(activity.findViewById(R.id.ib_chat_add));
		GridView more = (GridView) activity.findViewById(R.id.gv_message_type_more);
		HSession.waitFor(() -> more.getChildCount() >= 3);
		StringBuilder choices = new StringBuilder();
		for (int i = 0; i < more.getChildCount(); i++) {
			assertTrue(more.getChildAt(i).getHeight() > 0);
			choices.append(((TextView) more.getChildAt(i).findViewById(R.id.tv_message_type_more_title)).getText()).append('|');
		}
		assertTrue(choices.toString(), choices.toString().startsWith("快捷回复|图片|视频|"));
		HSession.tap(activity.findViewById(R.id.ib_chat_add));
		assertFalse(more.isShown());
		// + and 快捷回复: its popup lists the replies, a word a row, and a finger on one puts it in the input
		HSession.tap(activity.findViewById(R.id.ib_chat_add));
		HSession.tap(more.getChildAt(0));
		HSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		TextView reply = popupWord("可以留下您的联系方式么？");
		// the popup's background is transparent: the row gives its own, so the messages don't show through
		assertTrue(reply.getBackground() != null && reply.getBackground().getOpacity() == PixelFormat.OPAQUE);
		HSession.tap(reply);
		assertEquals("可以留下您的联系方式么？", typed.getText().toString());
		// a typed text and a finger on 发送
		typed.setText("今天下午看工地");
		HSession.tap(activity.findViewById(R.id.btn_sub));

		final String userKey = ChatInit.getImusername() + "_h:jgm_wangchat_";
		final ChatDbManager db = new ChatDbManager(activity);
		HSession.waitFor(() -> {
			ArrayList<Chat> list = db.getChatList(userKey, Long.MAX_VALUE);
			return !list.isEmpty() && "1".equals(list.get(list.size() - 1).falg);
		});
		ArrayList<Chat> list = db.getChatList(userKey, Long.MAX_VALUE);
		assertEquals("今天下午看工地", list.get(list.size() - 1).message);
		assertEquals("1", list.get(list.size() - 1).falg);
		// the sent text (the newest message: the list is scrolled to it), its long press and a finger on 复制: the
		// clipboard holds it; the input's long press and 粘贴 put it there
		ListView rows = (ListView) activity.findViewById(R.id.lv);
		rows.setSelection(rows.getAdapter().getCount() - 1);
		HSession.waitFor(() -> rows.getLastVisiblePosition() == rows.getAdapter().getCount() - 1);
		TextView sent = (TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_chatcontent);
		assertEquals("今天下午看工地", sent.getText().toString());
		sent.performLongClick();
		HSession.tap(popupWord("复制"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("今天下午看工地", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		EditText input = (EditText) activity.findViewById(R.id.et_keywored);
		assertEquals("", input.getText().toString());
		input.performLongClick();
		HSession.tap(popupWord("粘贴"));
		assertEquals("今天下午看工地", input.getText().toString());
		String kept = get(base + "/standin/store/chat");
		// The chat sends each value URL-encoded.
		assertTrue(kept, kept.contains(java.net.URLEncoder.encode("今天下午看工地", "UTF-8"))
				|| kept.contains("今天下午看工地"));

		// the chat's 设置 and its 聊天记录: the conversation the chat server kept (getChatMsgHistory), the earlier
		// messages oldest first (the stand-in keeps the relayed text after them, so its place is not checked)
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		ActivityController<ChatSettingActivity> settings = Robolectric.buildActivity(ChatSettingActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		screens.add(settings);
		HSession.tap(settings.get().findViewById(R.id.chat_group_chat_message_rl));
		ActivityController<ChatMessagesActivity> history = Robolectric.buildActivity(ChatMessagesActivity.class,
				shadowOf(settings.get()).getNextStartedActivity()).setup();
		screens.add(history);
		ListView messages = (ListView) history.get().findViewById(R.id.chatmessage_lv);
		HSession.waitFor(() -> messages.getAdapter().getCount() >= 3);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			shown.append(((TextView) messages.getAdapter().getView(i, null, messages).findViewById(R.id.chatmessage_content_tv))
					.getText()).append('|');
		}
		assertTrue(shown.toString(), shown.toString().contains("明天几点量房？|上午十点到|"));
		assertTrue(shown.toString(), shown.toString().contains("今天下午看工地|"));
	}
}
