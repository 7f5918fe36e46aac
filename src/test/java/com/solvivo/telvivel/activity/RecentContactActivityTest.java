package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import com.solvivo.home.HSession;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import org.junit.After;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.manager.ChatDbManager;

import standin.StandInServer;

/**
 * Saving and forwarding a chat picture (h_test's chat with his friend: a picture picked from the album and sent, its long
 * press and 保存, which copies it to the save folder, then 转发): the recent conversations are listed by the contact's name; picking one and confirming uploads the picture to the chat photo
 * server and opens the chat with that contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class RecentContactActivityTest {
	private static String base;
	private static File picture;
	private ServiceController<TelviVel_ChatService> service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	/** How often the chat photo server received a file of that name. */
	private static int uploads(String name) throws Exception {
		return get(base + "/standin/store/ChatPhoto").split(java.util.regex.Pattern.quote("\"name\":\"" + name + "\""), -1).length - 1;
	}

	/** The phone's picture store, holding one picture taken on site. */
	public static class Album extends ChatSelectPictureActivityTest.Album {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getAbsolutePath() });
			return c;
		}
	}

	@After
	public void stop() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		if (service != null)
			service.destroy();
		HSession.settle();
	}

	@Test
	public void aPictureForwardedToARecentContactIsUploadedAndOpensTheirChat() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r2_forward_site.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Album());
		// the phone has its storage card, and a fresh app makes its chat folders on it (Robolectric keeps the chat
		// file manager, and the folders it chose, from earlier tests that ran without the card)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field folders = ChatFileCacheManager.class.getDeclaredField("chatImgCache");
		folders.setAccessible(true);
		folders.set(null, null);
		// h_test's chat with his friend, its + → 图片 → 从相册选择, the picture picked and sent
		MainActivity home = HSession.openMain();
		service = ChatTabCoustomerListActivityTest.chat("h:h_test");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, ChatActivityTest.friendChat(home)).setup();
		screens.add(chat);
		HSession.tap(chat.get().findViewById(R.id.ib_chat_add));
		GridView more = (GridView) chat.get().findViewById(R.id.gv_message_type_more);
		HSession.waitFor(() -> more.getChildCount() > 1);
		assertEquals("图片", ((TextView) more.getChildAt(1).findViewById(R.id.tv_message_type_more_title)).getText().toString());
		HSession.tap(more.getChildAt(1));
		HSession.tap(shadowOf(chat.get().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_video));
		Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		chat.pause().stop();
		ChatSelectPictureActivity picker = Robolectric.buildActivity(ChatSelectPictureActivity.class, pick).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) layout.getChildAt(1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		layout.getChildAt(0).performClick();
		// back in the chat, which takes the picker's answer
		shadowOf(chat.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		chat.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// the sent picture (the newest message: the list is scrolled to it), its long press and a finger on 保存: the
		// picture is copied to the save folder
		ListView messages = (ListView) chat.get().findViewById(R.id.lv);
		HSession.waitFor(() -> messages.getAdapter().getCount() > 0);
		messages.setSelection(messages.getAdapter().getCount() - 1);
		HSession.waitFor(() -> messages.getLastVisiblePosition() == messages.getAdapter().getCount() - 1);
		View img = messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.mmiv_img);
		img.performLongClick();
		HSession.tap(ChatActivityTest.popupWord("保存"));
		File saves = new File(ChatFileCacheManager.getInstance().getSavePicPath());
		HSession.waitFor(() -> saves.listFiles().length == 1 && saves.listFiles()[0].length() > 0);
		// its long press and a finger on 转发
		img.performLongClick();
		HSession.tap(ChatActivityTest.popupWord("转发"));
		Intent intent = shadowOf(chat.get()).getNextStartedActivity();
		assertArrayEquals(Files.readAllBytes(Paths.get(intent.getStringExtra("imgPath"))), Files.readAllBytes(saves.listFiles()[0].toPath()));
		// the chat's own upload of the sent picture, before the forward
		final String name = new File(intent.getStringExtra("imgPath")).getName();
		HSession.waitFor(() -> uploads(name) > 0);
		final int sent = uploads(name);
		assertTrue(sent > 0);
		ActivityController<RecentContactActivity> c = Robolectric.buildActivity(RecentContactActivity.class, intent).setup();
		screens.add(c);
		RecentContactActivity activity = c.get();
		ListView list = (ListView) activity.findViewById(R.id.lv);
		assertEquals("王师傅", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("王师傅", ((TextView) dialog.findViewById(R.id.send_to_user)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm_btn).performClick();

		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("h:jgm_wang", open.getStringExtra("sendtowhere"));
		// the forward uploads the picture once more
		HSession.waitFor(() -> uploads(name) > sent);
		String uploaded = get(base + "/standin/store/ChatPhoto");
		assertEquals(uploaded, sent + 1, uploads(name));
	}

	/**
	 * h_test's 24 conversations and, newest, a notice of the assistant (no chat, left out of the list): the first
	 * page keeps its 点击加载 footer, and the list coming to rest at its bottom loads the older conversations.
	 */
	@Test
	public void conversationsPastAPageHoldingANoticeAreLoadedAtTheBottom() throws Exception {
		HSession.openMain();
		ChatDbManager db = new ChatDbManager(RuntimeEnvironment.getApplication());
		String me = ChatInit.getImusername();
		for (int i = 0; i <= 24; i++) {
			Chat c = new Chat();
			c.command = i == 24 ? "notice" : "chat";
			c.username = me;
			c.form = "h:r_peer" + i;
			c.tousername = c.form;
			c.user_key = me + "_" + c.form + "chat_";
			c.message = "你好";
			c.messagetime = "2026-12-14 09:00:00";
			db.insert(c);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentContactActivity.class);
		intent.putExtra("imgPath", new File(RuntimeEnvironment.getApplication().getCacheDir(), "forward.jpg").getAbsolutePath());
		ActivityController<RecentContactActivity> c = Robolectric.buildActivity(RecentContactActivity.class, intent).setup();
		screens.add(c);
		ListView list = (ListView) c.get().findViewById(R.id.lv);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		int first = rows.getWrappedAdapter().getCount();
		assertEquals(View.VISIBLE, rows.getView(first, null, list).getVisibility());

		while (list.getLastVisiblePosition() < rows.getCount() - 1)
			list.scrollListBy(list.getHeight());
		((AbsListView.OnScrollListener) rows.getWrappedAdapter()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < rows.getWrappedAdapter().getCount(); i++)
			listed.add(((Chat) rows.getItem(i)).tousername);
		assertTrue(listed.toString(), listed.contains("h:r_peer0"));
	}
}
