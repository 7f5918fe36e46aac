package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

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
 * J's chat user details (个人资料), opened by a finger from the 同事列表 of the chat's 通讯录 for a
 * colleague who is no friend yet: the profile the chat interface answers (IM_UserInfo) is shown and
 * adding is offered; 加为好友, 加入黑名单 and 移除黑名单 (the socket's addbuddy, movetoteam and
 * deletebuddy) change what the chat server keeps; a colleague who keeps the user in his 黑名单 refuses the add.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChatUserDetailAgentTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private final List<ServiceController<?>> chats = new ArrayList<>();

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void close() {
		for (int i = screens.size() - 1; i >= 0; i--)
			screens.get(i).pause().stop().destroy();
		for (ServiceController<?> chat : chats)
			chat.destroy();
		JcSession.settle();
	}

	@Test
	public void showsTheProfileOfAColleagueAndOffersToAddHim() {
		ChatUserDetailAgentActivity activity = open("周工长");
		final TextView org = (TextView) activity.findViewById(R.id.tv_gsbm);
		JcSession.waitFor(() -> "工程部".equals(org.getText().toString()));
		assertEquals("周工长", ((TextView) activity.findViewById(R.id.chat_user_userdetail_info_friends_tv_username))
				.getText().toString());
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_dq)).getText().toString());
		assertEquals("十年水电施工经验", ((TextView) activity.findViewById(R.id.tv_grjj)).getText().toString());
		assertTrue(activity.findViewById(R.id.btn_addFriend).isShown());
		assertFalse(activity.findViewById(R.id.btn_call).isShown());
	}

	/**
	 * 添加好友 (加为好友), then 加入黑名单 and 移除黑名单 on its readable confirmation: each answer closes
	 * the progress dialog with its toast; 移除黑名单 also closes the page and leaves no friendship.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAddedColleagueIsBlacklistedAndRemovedByTheServer() throws Exception {
		ChatUserDetailAgentActivity activity = open("周工长");
		JcSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		HSession.tap(activity.findViewById(R.id.btn_addFriend));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(JcSession.texts(progress.getWindow().getDecorView()).contains("正在添加好友..."));
		JcSession.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
		assertFalse(activity.findViewById(R.id.btn_addFriend).isShown());
		assertTrue(JcSession.store("chatFriends").contains("\"friend\":\"h:jts_zhou\",\"groupname\":\"我的好友\""));

		choose(activity, "加入黑名单");
		JcSession.waitFor(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(JcSession.store("chatFriends").contains("\"friend\":\"h:jts_zhou\",\"groupname\":\"黑名单\""));
		choose(activity, "移除黑名单");
		JcSession.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && activity.isFinishing()
				&& !JcSession.store("chatFriends").contains("h:jts_zhou"));
	}

	/**
	 * 小吴 keeps j_demo in his 黑名单 (the server's records): 加为好友 is refused, the progress closes on the
	 * 添加失败 prompt with its reason, whose 确定 closes it; nothing is kept and adding is still offered.
	 */
	@Test
	public void aColleagueWhoBlacklistedTheUserRefusesHisAdd() throws Exception {
		ChatUserDetailAgentActivity activity = open("小吴");
		JcSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		HSession.tap(activity.findViewById(R.id.btn_addFriend));
		// the prompt alone is shown: 正在添加好友... closed
		JcSession.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
				.map(d -> JcSession.texts(d.getWindow().getDecorView())).collect(Collectors.toList())
				.equals(Collections.singletonList("添加失败|对方拒绝添加好友|确定|")));
		Dialog prompt = ShadowDialog.getLatestDialog();
		HSession.tap(JcSession.findButton(prompt.getWindow().getDecorView(), "确定"));
		assertFalse(prompt.isShowing());
		assertTrue(activity.findViewById(R.id.btn_addFriend).isShown());
		assertFalse(JcSession.store("chatFriends").contains("\"username\":\"h:j_demo\",\"friend\":\"h:jts_wu\""));
	}

	/**
	 * The 同事 list reached by a finger from j_demo's login (JcTongshiListTest.open), then a finger on the middle
	 * of the colleague's row there (its 添加 stands at the right): the contact page the started Intent opens.
	 */
	private ChatUserDetailAgentActivity open(String colleague) {
		TongshiListActivity colleagues = JcTongshiListTest.open(screens, chats);
		HSession.tap(JcSession.row((ListView) colleagues.findViewById(R.id.lv_tongshi), R.id.tv_menu_child, colleague));
		Intent opened = shadowOf(colleagues).getNextStartedActivity();
		assertNotNull("the row's middle opened no page", opened);
		ActivityController<ChatUserDetailAgentActivity> page = Robolectric.buildActivity(ChatUserDetailAgentActivity.class, opened).setup();
		screens.add(page);
		return page.get();
	}

	/**
	 * A finger on the header's menu item of that title, then on the 确定 of the confirmation it opens,
	 * whose question and 确定 are drawn in dark words on white over the popup's dark veil.
	 */
	private static void choose(ChatUserDetailAgentActivity activity, String title) {
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		HSession.tap(JcSession.row(menu, R.id.iv_pop_add_title, title));
		View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		View root = activity.getWindow().getDecorView();
		Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drawn);
		root.draw(canvas);
		int[] page = new int[2], veil = new int[2];
		root.getLocationOnScreen(page);
		popup.getRootView().getLocationOnScreen(veil);
		canvas.translate(veil[0] - page[0], veil[1] - page[1]);
		popup.getRootView().draw(canvas);
		for (int id : new int[] { R.id.tv_title, R.id.tv_ok }) {
			View words = popup.findViewById(id);
			int[] at = new int[2];
			words.getLocationInWindow(at);
			int x0 = at[0] + veil[0] - page[0], y0 = at[1] + veil[1] - page[1];
			int back = drawn.getPixel(x0 + 2, y0 + 2), darkest = back;
			for (int x = x0; x < x0 + words.getWidth(); x++)
				for (int y = y0; y < y0 + words.getHeight(); y++)
					if (Color.luminance(drawn.getPixel(x, y)) < Color.luminance(darkest))
						darkest = drawn.getPixel(x, y);
			assertTrue(Integer.toHexString(back), Color.luminance(back) > 0.9);
			double contrast = (Color.luminance(back) + 0.05) / (Color.luminance(darkest) + 0.05);
			assertTrue(title + ": " + contrast, contrast > 7);
		}
		HSession.tap(popup.findViewById(R.id.tv_ok));
	}
}
